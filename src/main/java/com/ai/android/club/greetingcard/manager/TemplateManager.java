/*
 * Builds the template-picking screen from a folder tree on disk. Each subfolder of the template
 * root is a classification with its own on/off button images, and each directory inside a
 * classification is one template holding a preview, background, foreground and JSON config.
 * initTemplateAndButton makes one toggle button per classification and fills the gallery with one
 * classification's previews; checking another button calls initTemplate to swap them. Each preview
 * view carries its template folder path as its tag, which createTemplateSpec reads back to load
 * bitmaps and box rectangles. A row of page indicators in galleryPage follows the gallery
 * selection through downIndex and upIndex.
 */
package com.ai.android.club.greetingcard.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.ai.android.club.greetingcard.MainActivity;
import com.ai.android.club.greetingcard.R;
import com.ai.android.utils.Utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the classification buttons, the template gallery and its indicator row; the gallery and
 * indicator row are looked up only in createTemplates, so methods using them need a build to have
 * run first.
 */
public class TemplateManager extends AbstractManager
{
    private static final String TAG = "TemplateManager";

    /**
     * File name endings that give each file its role inside a classification or template folder;
     * matching is by suffix only, so the part of the name before it can be anything.
     */
    private static final String BG_TEMPLATE_SUFFIX = "_bg.jpg";
    private static final String FG_TEMPLATE_SUFFIX = "_fg.png";
    private static final String PREV_TEMPLATE_SUFFIX = "_prev.jpg";
    private static final String CFG_TEMPLATE_SUFFIX = "_cfg.json";
    private static final String ON_BUTTON_SUFFIX = "_on.png";
    private static final String OFF_BUTTON_SUFFIX = "_off.png";

    private LinearLayout buttonPanel;

    /**
     * Root folder whose sorted entries are the classifications; replaced by refresh before a
     * rebuild.
     */
    private String templatePath; 

    String userInputText = "";
    Bitmap userSelectedPhoto = null;
    Matrix photoMatrix = null;

    /**
     * Holds one indicator ImageView per template folder, highlighted with page_a for the current
     * item and page_b for the rest.
     */
    private LinearLayout galleryPage= null;
    /**
     * Position whose indicator is currently highlighted; set on touch down and after each
     * selection change.
     */
    private int downIndex = 0;
    private int upIndex = 0 ;

    // views
    private ToggleButton btnPhoto = null;
    private ToggleButton btnSendWord = null;

    /**
     * Null until createTemplates first runs.
     */
    Gallery userTemplateGallery = null;

    /**
     * Only the button panel and the two toggle buttons are looked up here; nothing is built until
     * initTemplateAndButton or refresh is called.
     */
    public TemplateManager(Activity activity, String templatePath)
    {
        super(activity);
        this.templatePath = templatePath;
        this.buttonPanel = (LinearLayout) activity.findViewById(R.id.templateClassificationButtonsPanel);
        this.btnPhoto = (ToggleButton)activity.findViewById(R.id.btnPhoto);
        this.btnSendWord = (ToggleButton)activity.findViewById(R.id.btnSendWord);
    }

    /**
     * Makes one button per root entry in sorted order, tagged with its index, then loads the
     * templates of classificationFolderIndex. initTemplate sorts the same way, so a button's tag
     * picks the same folder again later.
     */
    public void initTemplateAndButton(int classificationFolderIndex) {
        // create buttons
        File rootDir = new File(templatePath);
        File[] tcDirs = rootDir.listFiles();
        Utils.sortFiles(tcDirs);

        for (int i = 0; i < tcDirs.length; i++) {
            File tcDir = tcDirs[i];
            File[] btnImgFiles = tcDir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(ON_BUTTON_SUFFIX) || filename.endsWith(OFF_BUTTON_SUFFIX);
                }
            });

            // A classification without any on/off image aborts the whole build rather than getting
            // a button with no image.
            if (Utils.isEmpty(btnImgFiles))
                throw new RuntimeException("can't find template button in classification folder.");

            createButton(btnImgFiles, i);
        }

        // create templates
        File[] tempDirs = tcDirs[classificationFolderIndex].listFiles(new FileFilter() {
            
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        Utils.sortFiles(tempDirs);
        createTemplates(tempDirs, classificationFolderIndex);

    }

    /**
     * Same folder lookup as initTemplateAndButton without touching the buttons; used when
     * switching classification so the existing buttons stay.
     */
    public void initTemplate(int classificationFolderIndex) {
        // get all directories
        File rootDir = new File(templatePath);
        File[] tcDirs = rootDir.listFiles();
        Utils.sortFiles(tcDirs);

        File[] tempDirs = tcDirs[classificationFolderIndex].listFiles(new FileFilter() {
            
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        Utils.sortFiles(tempDirs);
        createTemplates(tempDirs, classificationFolderIndex);
    }
    
    /**
     * Indicators are made one per template folder while gallery items are made one per preview
     * file, so the two rows line up only when every folder holds exactly one _prev.jpg.
     */
    private void createTemplates(File[] tempDirs, int classificationFolderIndex) {
        userTemplateGallery = (Gallery) activity.findViewById(R.id.gallery); 
        this.galleryPage = (LinearLayout) activity.findViewById(R.id.gallery_page);
        this.galleryPage.removeAllViews();

        int i = 0;
        // Reset to match the page_a highlight given to indicator 0 below.
        downIndex = 0;
        final ArrayList<ImageView> imgPreviewList = new ArrayList<ImageView>();
        for (File tempDir : tempDirs) {
            ImageView iv = new ImageView(this.galleryPage.getContext());
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if ( i == 0) iv.setBackgroundResource(R.drawable.page_a);
            else iv.setBackgroundResource(R.drawable.page_b);
            i++;

            this.galleryPage.addView(iv);

            File[] tempFiles = tempDir.listFiles();
            for (File tempFile : tempFiles) {
                if (tempFile.getName().endsWith(PREV_TEMPLATE_SUFFIX)) {
                    ImageView imgPreview = new ImageView(activity);
                    imgPreview.setLayoutParams(new Gallery.LayoutParams(
                            Gallery.LayoutParams.FILL_PARENT,
                            Gallery.LayoutParams.FILL_PARENT));

                    // Every preview is decoded up front and kept in imgPreviewList for as long as
                    // the adapter holds it.
                    imgPreview.setImageBitmap(BitmapFactory.decodeFile(tempFile.getAbsolutePath()));
                    imgPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The folder path, not the preview file, is stored; getSelectedImagePath
                    // returns it and createTemplateSpec lists that folder.
                    imgPreview.setTag(tempFile.getParentFile().getAbsolutePath());
                    imgPreviewList.add(imgPreview);
                }
            }
        }

        userTemplateGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener (){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The indicator at downIndex is reset and the one at the new position highlighted.
                // downIndex is also captured on touch down, so the old highlight is cleared even
                // after a fling skips several items. The items are counted, not the views laid out.
                if (userTemplateGallery.getCount() > 1) {
                    upIndex = userTemplateGallery.getSelectedItemPosition();
                    galleryPage.getChildAt(downIndex).setBackgroundResource(R.drawable.page_b);
                    galleryPage.getChildAt(upIndex).setBackgroundResource(R.drawable.page_a);
                    downIndex = upIndex;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // getView hands back the prebuilt view for the position and ignores convertView, so each
        // item is always the same ImageView.
        userTemplateGallery.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return imgPreviewList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return imgPreviewList.size();
            }
        });
        // Tapping a preview acts like pressing the photo button.
        userTemplateGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                btnPhoto.performClick();
            }
        });


        // Records the selection on touch down so onItemSelected can clear its highlight
        // afterwards; returning false leaves scrolling and flinging to the gallery.
        userTemplateGallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downIndex = userTemplateGallery.getSelectedItemPosition();
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                default:
                    break;
                }

                return false;
            }
        });

    }
    /**
     * On touch down, builds a fresh spec for the selected template and tests the point against the
     * photo box first, then the text box, so the photo box wins where they overlap. With photoBox
     * x=10, y=20, width=100, height=50 the rect is (10,20)-(110,70): a touch at (60,40) presses
     * btnPhoto, while (110,40) misses because Rect.contains excludes the right and bottom edges.
     */
    private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                TemplateSpec tempSpec = getSelectedTemplateSpec();
                Rect photoBoxRect = tempSpec.getPhotoBoxRect();
                if (photoBoxRect.contains((int)event.getX(), (int)event.getY())) {
                    btnPhoto.performClick();
                } else {
                    Rect textBoxRect = tempSpec.getTextBoxRect();
                    if (textBoxRect.contains((int)event.getX(), (int)event.getY())) {
                        btnSendWord.performClick();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            default:
                break;
            }

            return false;
        }
    };


    /**
     * Inflated with attachToRoot false so the panel's layout params apply, then added explicitly
     * below; if several files share a suffix the last one listed wins.
     */
    private void createButton(File[] btnImgFiles, int btnTag) {
        Drawable  onDrawable = null, offDrawable = null;
        LayoutInflater inflater = LayoutInflater.from(activity);
        ToggleButton button = (ToggleButton) inflater.inflate(R.layout.template_button, this.buttonPanel, false);

        for (File btnImgFile : btnImgFiles) {
            if (btnImgFile.getName().endsWith(ON_BUTTON_SUFFIX)) {
                onDrawable = Drawable.createFromPath(btnImgFile.getAbsolutePath());
            } else if (btnImgFile.getName().endsWith(OFF_BUTTON_SUFFIX)) {
                offDrawable = Drawable.createFromPath(btnImgFile.getAbsolutePath());
            }
        }

        // add background states according to button's status.
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable shows the first state set the view's state satisfies, so the checked
        // entries must stay ahead of the plain focused-and-enabled entry, which a checked button
        // would also match.
        drawable.addState(new int[] { 
                android.R.attr.state_window_focused, 
                android.R.attr.state_enabled, 
                android.R.attr.state_checked 
        }, onDrawable);

        drawable.addState(new int[] { 
                android.R.attr.state_window_focused, 
                android.R.attr.state_enabled, 
                android.R.attr.state_pressed, 
                android.R.attr.state_checked 
        }, onDrawable);

        drawable.addState(new int[] { 
                android.R.attr.state_window_focused, 
                android.R.attr.state_enabled 
        }, offDrawable);

        drawable.addState(new int[] { 
                android.R.attr.state_window_focused, 
                android.R.attr.state_enabled, 
                android.R.attr.state_pressed,
                0
        }, offDrawable);
        button.setBackgroundDrawable(drawable);
        // The index tag is what the check listener reads to choose the classification folder.
        button.setTag(btnTag);
        this.buttonPanel.addView(button);

        // Button 0 starts checked and locked, matching the classification loaded by refresh with
        // index 0. A checked button is made unclickable so it can't be toggled off by tapping it
        // again.
        if (btnTag == 0) {
            button.setChecked(true);
            button.setClickable(false);
        }

        // Only the change to checked does work; the programmatic uncheck of the previous button
        // fires this with false and is ignored.
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The button MainActivity returns for the panel is made clickable and
                    // unchecked before this one is locked, so one button stays checked and locked
                    // at a time.
                    ToggleButton tButton = ((MainActivity)activity).getUnClickableToggleButton(buttonPanel);
                    tButton.setClickable(true);
                    tButton.setChecked(false);
                    buttonView.setClickable(false);

                    // Clears the old previews from the gallery before initTemplate sets a new
                    // adapter.
                    userTemplateGallery.removeAllViewsInLayout();
                    // The tag is the Integer set in createButton.
                    int templateClassificationFolderIndex = (Integer) buttonView.getTag();
                    initTemplate(templateClassificationFolderIndex);
                }
                
            }
        });
    }

    /**
     * Returns the selected template's folder path from the view tag; a template must be selected,
     * since the tag is read from getSelectedView.
     */
    public String getSelectedImagePath() {
        return String.valueOf(userTemplateGallery.getSelectedView().getTag());
    }

    /**
     * Each call builds a new spec, so the selected template's bitmaps are decoded and its JSON is
     * read again every time.
     */
    public TemplateSpec getSelectedTemplateSpec() {
        return createTemplateSpec();
    }

    /**
     * Scans the selected folder and fills the spec by suffix; a missing background, foreground or
     * config leaves that part at its default. The config needs photoBox and textBox objects with
     * integer x, y, width and height, plus a string color in textBox.
     */
    public TemplateSpec createTemplateSpec() {
        TemplateSpec tempSpec = new TemplateSpec();
        File file = new File(getSelectedImagePath());
        for (File tempFile : file.listFiles()) {
            if (tempFile.getName().endsWith(BG_TEMPLATE_SUFFIX)) {
                tempSpec.bmpBackground = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            } else if (tempFile.getName().endsWith(FG_TEMPLATE_SUFFIX)) {
                tempSpec.bmpForeground = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            } else if (tempFile.getName().endsWith(CFG_TEMPLATE_SUFFIX)) {

                JSONObject jsonObj = null;
                // A read or parse failure is rethrown unchecked, as are missing keys below, so one
                // bad config stops the caller.
                try {
                    jsonObj = new JSONObject(Utils.readFile(tempFile.getAbsolutePath(), "UTF-8"));
                } catch (Exception e1) {
                    throw new RuntimeException(e1);
                }

                try {
                    JSONObject photoBoxCfg = jsonObj.getJSONObject("photoBox");
                    tempSpec.photoBox_x = photoBoxCfg.getInt("x");
                    tempSpec.photoBox_y = photoBoxCfg.getInt("y");
                    tempSpec.photoBox_width = photoBoxCfg.getInt("width");
                    tempSpec.photoBox_height = photoBoxCfg.getInt("height");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                // 获取文字附加框体信息
                try {
                    JSONObject textBoxCfg = jsonObj.getJSONObject("textBox");
                    tempSpec.textBox_x = textBoxCfg.getInt("x");
                    tempSpec.textBox_y = textBoxCfg.getInt("y");
                    tempSpec.textBox_width = textBoxCfg.getInt("width");
                    tempSpec.textBox_height = textBoxCfg.getInt("height");
                    // The color is kept as the raw config string and isn't parsed here.
                    tempSpec.textBox_color = textBoxCfg.getString("color");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } 
        }

        return tempSpec;
    }

    public Gallery getSelectedTemplateGallery() {
        return this.userTemplateGallery;
    }

    public int getSelectedTemplateIndex() {
        return this.userTemplateGallery.getSelectedItemPosition();
    }

    /**
     * Moves one item left and stops at position 0, with no wrap-around.
     */
    public void selectPreviewTemplate() {
        if (userTemplateGallery.getSelectedItemPosition() - 1 >= 0) {
            userTemplateGallery.setSelection(userTemplateGallery.getSelectedItemPosition() - 1);
        }
    }

    public void selectNextTemplate() {
        // Stops at the last item: with 3 templates at position 2, 2 + 1 < 3 is false and the
        // selection stays put.
        if (userTemplateGallery.getSelectedItemPosition() + 1 < userTemplateGallery.getCount()) {
            userTemplateGallery.setSelection(userTemplateGallery.getSelectedItemPosition() + 1);
        }
    }

    public void hideFlipper() {
        fadeOutView(userTemplateGallery);
    }

    public void showFlipper() {
        fadeInView(userTemplateGallery);
    }

    /**
     * INVISIBLE keeps the indicator row's space in the layout, so showing it again doesn't shift
     * the views around it.
     */
    public void hidePage() {
        this.galleryPage.setVisibility(View.INVISIBLE);
    }
    public void showPage() {
        this.galleryPage.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds from the given template folder. The button panel is emptied first so rebuilding
     * doesn't duplicate the classification buttons.
     */
    public void refresh(String templatePath) {
        // The new path must be stored before initTemplateAndButton reads it; index 0 matches the
        // button that createButton starts checked and locked.
        this.templatePath = templatePath;
        clear();
        initTemplateAndButton(0);
    }
    
    /**
     * Needs a previous build, since the gallery and indicator row are only assigned in
     * createTemplates.
     */
    public void clear() {
        this.userTemplateGallery.removeAllViewsInLayout();
        this.galleryPage.removeAllViews();
        this.buttonPanel.removeAllViews();
    }
    
    /**
     * Like clear but keeps the classification buttons.
     */
    public void removeImage() {
    	this.userTemplateGallery.removeAllViewsInLayout();
        this.galleryPage.removeAllViews();
    }

    /**
     * 显示模板实现载入，读取，刷新等功能所传递的信息定义类
     */
    public static class TemplateSpec {
        Bitmap bmpBackground = null;
        Bitmap bmpForeground = null;

        // 照片框体信息
        int photoBox_x = 0, photoBox_y = 0, photoBox_height = 0, photoBox_width = 0;
        /**
         * One Rect per spec is reused: each getter call overwrites and returns the same object, so
         * a caller holding it sees later recomputations.
         */
        Rect photoBoxRect = new Rect();

        // 文字附加框体信息
        int textBox_x = 0, textBox_y = 0, textBox_height = 0, textBox_width = 0;
        String textBox_color = "";
        Rect textBoxRect = new Rect();

        /**
         * Converts the stored origin and size to edges, e.g. x=10, width=100 gives left 10 and
         * right 110.
         */
        Rect getPhotoBoxRect() {
            this.photoBoxRect.left = this.photoBox_x;
            this.photoBoxRect.top = this.photoBox_y;
            this.photoBoxRect.right = this.photoBox_x + this.photoBox_width;
            this.photoBoxRect.bottom = this.photoBox_y + this.photoBox_height;
            return this.photoBoxRect;
        }

        Rect getTextBoxRect() {
            this.textBoxRect.left = this.textBox_x;
            this.textBoxRect.top = this.textBox_y;
            this.textBoxRect.right = this.textBox_x + this.textBox_width;
            this.textBoxRect.bottom = this.textBox_y + this.textBox_height;
            return this.textBoxRect;
        }
    }
}
