/*
 * Lets the user browse directories from /sdcard and store the one shown as a configured path. Each
 * navigation rebuilds two parallel lists, row labels and target paths, and hands both to the list
 * adapter. The current directory lives only in the mPath text, which the save button reads back.
 * When started with the template-setting extra, the save stores the template path and copies the
 * old template folder into the new one; when started with no extras, it stores the save path.
 */
package com.ai.android.club.greetingcard;

import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.ai.android.club.greetingcard.ad.SimpleAdListener;
import com.ai.android.club.greetingcard.db.CardConfig;
import com.ai.android.club.greetingcard.db.DBAdapter;
import com.ai.android.club.greetingcard.util.FileUtil;
import com.ai.android.club.greetingcard.util.TemplateUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileInfoActivity extends ListActivity {
    private static final String TAG = "FileInfoActivity";

    private TextView mPath;
    private TextView btnSavePath = null;
    private TextView btnBack = null;
    /**
     * Row labels; index i always pairs with paths index i and with list row i.
     */
    private List<String> items = null;
    private List<String> paths = null;
    /**
     * Reset to success at each save tap and replaced by the failure text if the copy throws.
     */
    private String saveResult = "设置成功";

    // 选择的路径名称
    private String rootPath = "/sdcard";
    public static final String CONFIG_KEY = "save_path";
    public static final String TEMPLATE_KEY = "template_path";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置横屏
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.filepath_info);
        AdView adview = (AdView) findViewById(R.id.adview);
        adview.setAlwaysDrawnWithCacheEnabled(true);
        adview.setListener(new SimpleAdListener());

        // findViews must come first: it assigns the buttons that setListeners attaches to, and
        // loads the root listing.
        findViews();
        setListeners();
    }

    // / 初始化控件。
    private void findViews() {
        btnSavePath = (TextView) findViewById(R.id.btnSavePath);
        btnBack = (TextView) findViewById(R.id.btnBack);

        mPath = (TextView) findViewById(R.id.mPath);
        // Needs mPath assigned above, since getFileDir writes the path into it.
        getFileDir(rootPath);

    }

    // / 进入路径获取。
    private void getFileDir(String filepath) {
        mPath.setText(filepath);
        items = new ArrayList<String>();
        paths = new ArrayList<String>();
        File f = new File(filepath);
        // listFiles gives null when the path is not a readable directory, which is handled below.
        File[] files = f.listFiles(new FileFilter() {
            // 要得到的文件夹不能以.开头
            String pattern = "^[^.]+";

            public boolean accept(File file) {

                // matches() tests the whole name, so any dot rejects it: DCIM passes, while
                // .android and my.folder do not.
                return file.isDirectory() && (file.getName().matches(pattern));
            }
        });

        // 如果不是系统根路径，显示返回列表。
        if (!filepath.equals(rootPath)) {
            // Below the root, rows 0 and 1 jump to the root and to the parent; at /sdcard/DCIM
            // both lead to /sdcard and subfolders start at row 2.
            items.add("b1");
            paths.add(rootPath);
            items.add("b2");
            paths.add(f.getParent());
        }

        // 无法读取目录时为 null。
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                items.add(file.getName());
                paths.add(file.getPath());
            }
        }

        setListAdapter(new FileAdapter(this, items, paths));
    }

    // / 显示点击
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows and paths share indexes, including the two jump rows, so the row position selects
        // the target directly.
        getFileDir(paths.get(position));
    }

    // / 添加监听器。
    private void setListeners() {
        btnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                FileInfoActivity.this.finish();
            }
        });
        btnSavePath.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String textFilePath = mPath.getText().toString();
                DBAdapter db = new DBAdapter(FileInfoActivity.this);
                CardConfig card = new CardConfig();
                boolean isSaveTempPath = false;
                String tempPath = "";
                saveResult = "设置成功";
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    String setting = (String) bundle.get(SettingActivity.TEMP_SET);
                    if ("temp_setting".equals(setting)) {
                        card.setName(TEMPLATE_KEY);
                        isSaveTempPath = true;
                        // Captures the old template folder before the save below changes the
                        // setting; an empty configured path falls back to the data directory plus
                        // MainActivity.TEMPLATE_PATH.
                        tempPath = TemplateUtil
                                .getCfgTemplatePath(FileInfoActivity.this);
                        if ("".equals(tempPath)) {
                            tempPath = Environment.getDataDirectory()
                                    .getAbsolutePath()
                                    + MainActivity.TEMPLATE_PATH;
                        } else {
                            tempPath = tempPath + "/template/";
                        }
                    }
                } else {
                    card.setName(CONFIG_KEY);
                }
                card.setValue(textFilePath);
                db.saveOrUpdateCardConfig(card);
                if (isSaveTempPath) {
                    // Read after the save, so this is the new path. Example: if the earlier lookup
                    // gave /sdcard/a, tempPath is /sdcard/a/template/; choosing /sdcard/b copies
                    // it to /sdcard/b/template/, while choosing /sdcard/a again skips the copy.
                    String afterSetPath = getCfgTemplatePath();
                    if (!tempPath.equals(afterSetPath + "/template/")) {
                        // 将原先模板复制到新的文件中
                        try {
                            FileUtil.copyFolder(tempPath, afterSetPath
                                    + "/template/");
                        } catch (Exception e) {
                            // The new path stays saved even when the copy fails.
                            saveResult = "设置失败";
                            e.printStackTrace();
                        }
                    }
                }
                Toast.makeText(FileInfoActivity.this, saveResult,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getCfgTemplatePath() {
        DBAdapter db = new DBAdapter(this);
        String path = db.getTemplatePath();
        // Maps a missing DB value to an empty string.
        return path != null ? path : "";
    }
}
