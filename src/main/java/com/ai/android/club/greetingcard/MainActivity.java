/*
 * Builds a greeting card on screen from a template, a user photo and a draggable line of text,
 * then saves or shares a snapshot of it, and checks a server in the background for new templates.
 * initComponents relies on the views that findComponents looks up, so findComponents must run
 * first. initComponents then creates the template manager before the scene manager that uses it,
 * and wires every button. Camera, picker and text-editor results come back through
 * onActivityResult: originalBmp holds the photo that every effect starts from. The update check
 * runs on a worker thread, fills dataInfo and posts to messageHandler, which shows the
 * new-template dialog on the main thread.
 */
package com.ai.android.club.greetingcard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ai.android.club.greetingcard.db.DBAdapter;
import com.ai.android.club.greetingcard.download.DownLoadListActivity;
import com.ai.android.club.greetingcard.manager.SceneSwitchManager;
import com.ai.android.club.greetingcard.manager.TemplateManager;
import com.ai.android.club.greetingcard.util.ScreensSupportUtil;
import com.ai.android.club.greetingcard.util.TemplateUtil;
import com.ai.android.image.ImageEffect;
import com.ai.android.utils.Utils;
import com.ai.android.utils.WidgetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 首页
 * 
 */
public class MainActivity extends FullScreenActivity {
	private static final String TAG = "MainActivity";
	public static final String PACKAGE_NAME = "com.ai.android.club.greetingcard";

	public static final String DATA_DIR = "/data/" + PACKAGE_NAME;
	public static final String TEMPLATE_UNZIP_PATH = DATA_DIR;

	/**
	 * This is relative to the device data directory: getTemplateFolder prefixes it with
	 * Environment.getDataDirectory(), giving the data directory followed by
	 * /data/<package>/template.
	 */
	public static final String TEMPLATE_PATH = DATA_DIR + "/template";

	public static final int REQUEST_CODE_SETTING = 3;

	public static final int REQUEST_CODE_PHOTO_PICKER = 2;

	private static final int REQUEST_CODE_PHOTO_CAPTURE = 1;

	public static final int REQUEST_CODE_SEND_WORD_DIALOG = 4;
	
	/**
	 * onActivityResult compares this with the result code, not the request code. Any returning
	 * activity that finishes with result 5 triggers refreshTemplate, whatever request started it.
	 */
	public static final int REQUEST_CODE_REFRESH_TEMPLATE = 5;

	private ImageButton btnSave = null;
	private ImageButton btnSend = null;

	private ImageButton btnConf = null;

	private ImageButton btnPhotoCapture = null;
	private ImageButton btnPhotoPicker = null;
	private ImageButton btnPhotoZoomOut = null;
	private ImageButton btnPhotoZoomIn = null;
	private ImageButton btnPhotoRotateLeft = null;
	private ImageButton btnPhotoRotateRight = null;
	private ToggleButton btnPhotoNormal = null;
	private ToggleButton btnPhotoBW = null;
	private ToggleButton btnPhotoNegative = null;
	private ToggleButton btnPhotoOld = null;
	private ToggleButton btnPhotoBrightenUp = null;
	private ToggleButton btnPhotoContrastUp = null;

	private ImageButton btnTextZoomOut = null;
	private ImageButton btnTextZoomIn = null;
	private ToggleButton btnTextBold = null;
	private ToggleButton btnTextItalic = null;
	private ToggleButton btnTextWhite = null;
	private ToggleButton btnTextBlack = null;
	private ToggleButton btnTextRed = null;
	private ToggleButton btnTextBlue = null;
	private ToggleButton btnTextYellow = null;
	private ToggleButton btnTextGreen = null;
	private ToggleButton btnTextOrange = null;
	private ToggleButton btnTextPurple = null;
	
	private LinearLayout textColorPanel = null;
	private LinearLayout photoEffectPanel = null;

	private ImageView imgTemplateBg = null;
	private ImageView imgTemplateFg = null;
	private ImageView imgPhoto = null;
	private TextView txtSendWord = null;

	private AbsoluteLayout userTextParent = null;

	private EditText editWordText = null;
	private View layout = null;
	private FrameLayout cardCaptureArea = null;
	private LinearLayout layPhotoAdjust = null;

	private String saveCardPath;
	private String templateSetPath;

	private Typeface typeface = Typeface.SANS_SERIF;
	/**
	 * Holds the Typeface style as a sum: bold adds 1 and italic adds 2. So 0 is NORMAL, 1 is BOLD,
	 * 2 is ITALIC and 3 is BOLD_ITALIC; for example, bold on and then italic on gives 0+1+2 = 3.
	 */
	private int fontStyle = Typeface.NORMAL; // 0

	public TemplateManager templateMgr = null;
	
	public SceneSwitchManager sceneSwitchMgr = null;

	/**
	 * The photo as returned by the camera or the picker. Every effect is computed from this
	 * bitmap, so effects never stack on one another.
	 */
	private Bitmap originalBmp = null;
	/**
	 * Result of the most recent effect. It is replaced on each effect and is kept when a new photo
	 * arrives.
	 */
	private Bitmap processedBmp = null;
	
	/**
	 * Maps a color resource id to its toggle, so setTextColor can find the button when it is
	 * called with a null buttonView.
	 */
	private HashMap<Integer, ToggleButton> colorButtons = new HashMap<Integer, ToggleButton>();

	/**
	 * 初始化模板选择数据
	 */
	private void initTemplate() {
		// The configured template path is resolved by getTemplateFolder, so an unset (empty)
		// setting falls back to the default folder under the data directory.
		this.templateMgr = new TemplateManager(this, getTemplateFolder(TemplateUtil.getCfgTemplatePath(this)));

		// 默认展示第一个模板
		templateMgr.initTemplateAndButton(0);
	}

	/**
	 * Only the exact empty string selects the default folder, which has no trailing slash. Any
	 * other path gets "/template/" appended; for example "/sdcard/cards" becomes
	 * "/sdcard/cards/template/".
	 */
	private String getTemplateFolder(String path) {
		if ("".equals(path))
			path = Environment.getDataDirectory().getAbsolutePath() + TEMPLATE_PATH;
		else
			path = path + "/template/";
		return path;
	}
	
	private void initScene() {
		DisplayMetrics dm = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
		// The scene manager takes templateMgr, so initTemplate must run before this or the manager
		// would receive null. The screen width is passed in pixels.
		sceneSwitchMgr = new SceneSwitchManager(this, templateMgr, width);
		sceneSwitchMgr.initScenes();
	}
	
	/**
	 * Makes the color toggles act as one radio group. The button returned by
	 * getUnClickableToggleButton is reopened and unchecked, and the chosen button is checked and
	 * made unclickable, so tapping it again cannot uncheck it. If the chosen button is not yet
	 * checked, setChecked(true) fires its listener, which re-enters this method once; by then the
	 * button is checked, so the nesting stops there.
	 */
	public void setTextColor(CompoundButton buttonView, int colorResId) {
		txtSendWord.setTextColor(getResources().getColor(colorResId));
		
		ToggleButton unClickableButton = getUnClickableToggleButton(textColorPanel);
		if (unClickableButton != null) {
			unClickableButton.setClickable(true);
			unClickableButton.setChecked(false);
		}
		
		// With no button given, the button is found from the color resource through colorButtons.
		if (buttonView == null)
			buttonView = colorButtons.get(colorResId);
			
		if (!buttonView.isChecked())
			buttonView.setChecked(true);
		buttonView.setClickable(false);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Runs each time the screen becomes visible again, so a save or template path changed in
		// SettingActivity is picked up on return.
		getCfgCardSavePath();
	}

	/**
	 * 加载成员
	 */
	@Override
	protected void findComponents() {
		setContentView(R.layout.main);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stores the display density in a shared static field on ScreensSupportUtil.
		ScreensSupportUtil.modulus = metrics.density;

		// Inflated without a parent and never added to the window; only editWordText is taken from
		// it.
		layout = ((LayoutInflater) getApplicationContext().getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog, null);

		editWordText = (EditText) layout.findViewById(R.id.editTextWords);

		btnSave = (ImageButton) findViewById(R.id.btnSave);
		btnSend = (ImageButton) findViewById(R.id.btnSend);
		btnConf = (ImageButton) findViewById(R.id.btnConf);

		btnPhotoCapture = (ImageButton) findViewById(R.id.btnPhotoCapture);
		btnPhotoPicker = (ImageButton) findViewById(R.id.btnPhotoPicker);
		btnTextZoomOut = (ImageButton) findViewById(R.id.btnTextZoomOut);
		btnTextZoomIn = (ImageButton) findViewById(R.id.btnTextZoomIn);
		btnTextBold = (ToggleButton) findViewById(R.id.btnTextBold);
		btnTextItalic = (ToggleButton) findViewById(R.id.btnTextItalic);
		btnPhotoZoomIn = (ImageButton) findViewById(R.id.btnPhotoZoomIn);
		btnPhotoZoomOut = (ImageButton) findViewById(R.id.btnPhotoZoomOut);
		btnPhotoRotateLeft = (ImageButton) findViewById(R.id.btnPhotoRotateLeft);
		btnPhotoRotateRight = (ImageButton) findViewById(R.id.btnPhotoRotateRight);
		photoEffectPanel = (LinearLayout) findViewById(R.id.photoEffectPanel);
		btnPhotoNormal = (ToggleButton) findViewById(R.id.btnPhotoNormal);
		btnPhotoBW = (ToggleButton) findViewById(R.id.btnPhotoBW);
		btnPhotoNegative = (ToggleButton) findViewById(R.id.btnPhotoNegative);
		btnPhotoOld = (ToggleButton) findViewById(R.id.btnPhotoOld);
		btnPhotoBrightenUp = (ToggleButton) findViewById(R.id.btnPhotoBrightenUp);
		btnPhotoContrastUp = (ToggleButton) findViewById(R.id.btnPhotoContrastUp);

		imgTemplateBg = (ImageView) findViewById(R.id.userBackground);
		imgTemplateFg = (ImageView) findViewById(R.id.userForeground);
		imgPhoto = (ImageView) findViewById(R.id.userPhoto);
		txtSendWord = (TextView) findViewById(R.id.userText);
		
		textColorPanel = (LinearLayout) findViewById(R.id.textColorPanel);
		btnTextWhite = (ToggleButton) findViewById(R.id.btnTextWhite);
		btnTextBlack = (ToggleButton) findViewById(R.id.btnTextBlack);
		btnTextRed = (ToggleButton) findViewById(R.id.btnTextRed);
		btnTextBlue = (ToggleButton) findViewById(R.id.btnTextBlue);
		btnTextYellow = (ToggleButton) findViewById(R.id.btnTextYellow);
		btnTextGreen = (ToggleButton) findViewById(R.id.btnTextGreen);
		btnTextOrange = (ToggleButton) findViewById(R.id.btnTextOrange);
		btnTextPurple = (ToggleButton) findViewById(R.id.btnTextPurple);
		
		// Keys are color resource ids, the same values the color listeners pass to setTextColor.
		colorButtons.put(R.color.red, btnTextRed);
		colorButtons.put(R.color.white, btnTextWhite);
		colorButtons.put(R.color.black, btnTextBlack);
		colorButtons.put(R.color.blue, btnTextBlue);
		colorButtons.put(R.color.yellow, btnTextYellow);
		colorButtons.put(R.color.green, btnTextGreen);
		colorButtons.put(R.color.orange, btnTextOrange);
		colorButtons.put(R.color.purple, btnTextPurple);
	}

	private boolean moveFlg = false;

	/** 赠言文字的拖动与点击监听：短按打开编辑框，拖动则在父布局内移动 */
	private OnTouchListener textSendWordTouchListener = new OnTouchListener() {
		float cX = 0;
		float cY = 0;
		long times = 0;

		public boolean onTouch(final View v, MotionEvent e) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				cX = e.getX();
				cY = e.getY();
				// The down time lets ACTION_UP tell a tap from a drag.
				times = System.currentTimeMillis();
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Only elapsed time is checked: an up event within 300 ms of the down counts as a
				// tap, even after a short quick drag, and opens the text editor. A 250 ms drag
				// opens it; a 400 ms tap does not.
				if (System.currentTimeMillis() - times <= 300) {
					Intent data = new Intent(MainActivity.this,
							CustomDialogActivity.class);
					// The current text is passed along so the editor opens with it; the edited
					// text comes back under the same key in onActivityResult.
					data.putExtra(CustomDialogActivity.KEY_SEND_WORDS, txtSendWord.getText());

					// 打开一个Activity
					startActivityForResult(data,
							REQUEST_CODE_SEND_WORD_DIALOG);
				}
			}
				break;
			case MotionEvent.ACTION_MOVE:
				moveFlg = true;

				// Event coordinates are relative to the view, and the view moves with the finger,
				// so the offset from the down point is the step for each move event. That is why
				// cX and cY are set only on ACTION_DOWN.
				float mX = e.getX() - cX;
				float mY = e.getY() - cY;
				int vL = v.getLeft() + (int) mX;
				int vR = v.getRight() + (int) mX;
				int vT = v.getTop() + (int) mY;
				int vB = v.getBottom() + (int) mY;
				Rect r = new Rect(vL, vT, vR, vB);
				Rect r2 = new Rect(0, 0, userTextParent.getWidth(),
						userTextParent.getHeight());
				// The move is applied only if the whole shifted view stays inside the parent. For
				// a parent 400 px wide and a view from 350 to 390, a step of +20 gives a right
				// edge of 410, so the step is dropped rather than clamped to the edge.
				if (r2.contains(r)) {
					// 获取此View的布局参数
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v
							.getLayoutParams();
					// AbsoluteLayout places children by lp.x and lp.y, so moving the view means
					// shifting these by the same step.
					lp.x = (int) (lp.x + mX);
					lp.y = (int) (lp.y + mY);
					v.setLayoutParams(lp);
				}
				break;
			}
			// Consuming every event keeps this listener receiving the move and up events that
			// follow a down.
			return true;
		}
	};

	@Override
	protected void initComponents() {
		// getDimension returns pixels as a float; the cast truncates the fraction.
		CROP_HEIGHT = (int) getResources().getDimension(R.dimen.crop_height);
		CROP_WIDTH = (int) getResources().getDimension(R.dimen.crop_width);

		userTextParent = (AbsoluteLayout) findViewById(R.id.userTextParent);
		cardCaptureArea = (FrameLayout) findViewById(R.id.userEditLayout);
		// Required for cardCapture, which reads this view's drawing cache as the card image.
		cardCaptureArea.setDrawingCacheEnabled(true);

		imgPhoto.setWillNotCacheDrawing(false);

		// doCheck makes a blocking HTTP request, so it runs off the main thread; any prompt comes
		// back through messageHandler.
		new Thread(new Runnable() {
			public void run() {
				checkForUpdate();
			}
		}).start();
		
		// Order matters: initScene passes the templateMgr that initTemplate creates.
		this.initTemplate();
		this.initScene();

		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The scene manager decides whether the current scene allows saving; while a
				// template is being chosen, the user only gets a toast.
				if (!sceneSwitchMgr.couldSaveCard()) {
					Toast.makeText(MainActivity.this, "选择模板的时候无法保存明信片", Toast.LENGTH_SHORT).show();
				} else {
					try {
						saveCard();
					} catch (IOException e) {
						// A save folder that is missing or can't be written gets no card.
						Toast.makeText(MainActivity.this, "明信片保存失败!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		btnSend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!sceneSwitchMgr.couldSendCard()) {
					Toast.makeText(MainActivity.this, "选择模板的时候无法发送明信片", Toast.LENGTH_SHORT).show();
				} else {
					try {
						sendCard();
					} catch (IOException e) {
						// Unlike saving, a failed temporary write here is rethrown unchecked
						// instead of shown as a toast.
						throw new RuntimeException(e);
					}
				}
			}
		});

		btnConf.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				gotoSettingActivity();
			}
		});

		btnPhotoPicker.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				gotoPhotoPickerActivity();
			}
		});
		btnPhotoCapture.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				gotoCameraActivity();
			}
		});
		btnPhotoZoomIn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photoZoomIn();
			}
		});
		btnPhotoZoomOut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photoZoomOut();
			}
		});
		btnPhotoRotateLeft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photoRotateLeft();
			}
		});
		btnPhotoRotateRight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photoRotateRight();
			}
		});

		btnPhotoNormal
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// With no photo loaded yet, the toggle is set back to unchecked and
							// nothing else happens; that inner setChecked(false) re-enters this
							// listener with false, which does nothing.
							if (originalBmp == null) {
								buttonView.setChecked(false);
								return;
							}
							
							imgPhoto.setImageBitmap(originalBmp);
							// MATRIX mode keeps zoom, rotation and dragging working, since they
							// all edit the image matrix.
							imgPhoto.setScaleType(ScaleType.MATRIX);

							WidgetUtils.pushToggleButton(photoEffectPanel,
									buttonView);
						}
					}
				});
		btnPhotoBW.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (originalBmp == null) {
						buttonView.setChecked(false);
						return;
					}
					
					// Always computed from originalBmp, not from processedBmp, so choosing
					// Negative after Black and White gives the negative of the original photo.
					processedBmp = ImageEffect.BlackAndWhite(originalBmp);
					imgPhoto.setImageBitmap(processedBmp);
					imgPhoto.setScaleType(ScaleType.MATRIX);

					WidgetUtils.pushToggleButton(photoEffectPanel, buttonView);
				}
			}
		});
		btnPhotoNegative
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							if (originalBmp == null) {
								buttonView.setChecked(false);
								return;
							}
							
							processedBmp = ImageEffect.Negative(originalBmp);
							imgPhoto.setImageBitmap(processedBmp);
							imgPhoto.setScaleType(ScaleType.MATRIX);

							WidgetUtils.pushToggleButton(photoEffectPanel,
									buttonView);
						}
					}
				});
		btnPhotoOld.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (originalBmp == null) {
						buttonView.setChecked(false);
						return;
					}
					
					processedBmp = ImageEffect.MakeOld(originalBmp);
					imgPhoto.setImageBitmap(processedBmp);
					imgPhoto.setScaleType(ScaleType.MATRIX);

					WidgetUtils.pushToggleButton(photoEffectPanel, buttonView);
				}
			}
		});
		btnPhotoBrightenUp
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							if (originalBmp == null) {
								buttonView.setChecked(false);
								return;
							}
							
							processedBmp = ImageEffect.BrightenUp(originalBmp);
							imgPhoto.setImageBitmap(processedBmp);
							imgPhoto.setScaleType(ScaleType.MATRIX);

							WidgetUtils.pushToggleButton(photoEffectPanel,
									buttonView);
						}
					}
				});
		btnPhotoContrastUp
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							if (originalBmp == null) {
								buttonView.setChecked(false);
								return;
							}
							
							processedBmp = ImageEffect.ContrastUp(originalBmp);
							imgPhoto.setImageBitmap(processedBmp);
							imgPhoto.setScaleType(ScaleType.MATRIX);

							WidgetUtils.pushToggleButton(photoEffectPanel,
									buttonView);
						}
					}
				});

		btnTextZoomIn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				increaseTextSize();
			}
		});
		btnTextZoomOut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				decreaseTextSize();
			}
		});
		btnTextBold.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Bold adds 1 to fontStyle and unbold subtracts it, leaving the italic part
					// unchanged.
					setBoldOn();
				} else {
					setBoldOff();
				}
			}
		});

		btnTextItalic
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Italic adds 2 to fontStyle and un-italic subtracts it, leaving the
							// bold part unchanged.
							setItalicOn();
						} else {
							setItalicOff();
						}
					}
				});

		btnTextWhite
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setTextColor(buttonView, R.color.white);
						}
					}
				});
		btnTextBlack
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setTextColor(buttonView, R.color.black);
						}
					}
				});
		btnTextRed.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setTextColor(buttonView, R.color.red);
				}
			}
		});
		btnTextBlue.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setTextColor(buttonView, R.color.blue);
				}
			}
		});
		btnTextYellow
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setTextColor(buttonView, R.color.yellow);
						}
					}
				});
		btnTextGreen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setTextColor(buttonView, R.color.green);
				}
			}
		});
		btnTextOrange
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setTextColor(buttonView, R.color.orange);
						}
					}
				});

		btnTextPurple
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setTextColor(buttonView, R.color.purple);
						}
					}
				});

		// Pans the photo inside a view that stays in place. The base point is reset after every
		// move, unlike the text listener. For example, a down at (100,100) and a move to (110,105)
		// translates by (10,5), and the next step is measured from (110,105).
		imgPhoto.setOnTouchListener(new View.OnTouchListener() {
			float cX = 0;
			float cY = 0;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					cX = event.getX();
					cY = event.getY();
					break;
				}
				case MotionEvent.ACTION_MOVE:
					// Works on a copy of the image matrix and hands it back through setImageMatrix
					// so the view applies and redraws it.
					Matrix matrix = new Matrix(imgPhoto.getImageMatrix());
					matrix.postTranslate(event.getX() - cX,
							event.getY() - cY);
					imgPhoto.setImageMatrix(matrix);
					cX = event.getX();
					cY = event.getY();
					break;
				default:
					break;
				}
				return true;
			}
		});

		txtSendWord.setOnTouchListener(textSendWordTouchListener);
		// The listener is also stored as the view's tag, so code holding only the view can get it
		// back.
		txtSendWord.setTag(textSendWordTouchListener);
	}

	/**
	 * Set from dimension resources in initComponents.
	 */
	private static int CROP_HEIGHT = 0;

	private static int CROP_WIDTH = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 处理拍照、选图和赠言编辑返回的数据
		if (data != null) {
			// Photo and text results need the returned intent; without one, only the result-code
			// check below runs.
			switch (requestCode) {
			case REQUEST_CODE_PHOTO_CAPTURE:
				if (resultCode == RESULT_OK) {
					// Without an output URI, the camera app returns its picture as a small bitmap
					// in the "data" extra. The new photo replaces originalBmp, so later effects
					// start from it.
					originalBmp = (Bitmap) data.getExtras().get("data");
					imgPhoto.setScaleType(ScaleType.CENTER);

					imgPhoto.setImageBitmap(originalBmp);
					imgPhoto.setScaleType(ScaleType.CENTER);
					// The view ends in MATRIX mode so zoom, rotate and drag take effect on the new
					// photo.
					imgPhoto.setScaleType(ScaleType.MATRIX);
				}

				break;
			case REQUEST_CODE_PHOTO_PICKER:
				if (resultCode == RESULT_OK) {
					// The picker was asked for return-data, so the cropped bitmap arrives as the
					// "data" parcelable extra.
					originalBmp = (Bitmap) data.getParcelableExtra("data");
					imgPhoto.setScaleType(ScaleType.CENTER);

					imgPhoto.setImageBitmap(originalBmp);
					imgPhoto.setScaleType(ScaleType.CENTER);
					imgPhoto.setScaleType(ScaleType.MATRIX);
				}

				break;
			case REQUEST_CODE_SEND_WORD_DIALOG:
				// The text is applied whatever the result code, as long as an intent came back.
				txtSendWord
						.setText(data.getStringExtra(CustomDialogActivity.KEY_SEND_WORDS));
				
				break;
			default:
				break;
			}
		}
		
		// This checks the result code, so any returning activity that ends with
		// REQUEST_CODE_REFRESH_TEMPLATE reloads the templates.
		switch (resultCode) {
		case REQUEST_CODE_REFRESH_TEMPLATE:
			refreshTemplate();
			break;
		default:
			break;
		}
	}

	private void getCfgCardSavePath() {
		DBAdapter db = new DBAdapter(this);

		// A null value from the database becomes "", so Utils.isBlank in saveCard and the empty
		// check in getTemplateFolder both see it as unset.
		saveCardPath = db.getConfigValue();
		if (saveCardPath == null)
			saveCardPath = "";

		templateSetPath = db.getTemplatePath();
		if (templateSetPath == null)
			templateSetPath = "";
	}

	private Bitmap cardCapture() {
		// Returns the view's own cache bitmap, enabled in initComponents; saveCard and
		// saveCardTemporarily compress it at once.
		return cardCaptureArea.getDrawingCache();
	}

	private void saveCard() throws IOException {
		if (!Utils.isBlank(saveCardPath)) {
			Bitmap cardBitmap = cardCapture();

			// The name is the date in yyyyMMdd followed by a dot, then the value from
			// Utils.getSecondsOfDay and ".jpg". Two saves that produce the same date and value
			// write the same file.
			String savePath = saveCardPath + File.separator
					+ DateFormat.format("yyyyMMdd.", System.currentTimeMillis())
					+ Utils.getSecondsOfDay() + ".jpg";

			FileOutputStream out = new FileOutputStream(savePath);
			// JPEG at quality 90 out of 100.
			cardBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();

			Toast.makeText(this, "明信片保存成功!", Toast.LENGTH_SHORT).show();

			// Opens the saved file in whatever app handles image/jpeg viewing.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(savePath)), "image/jpeg");
			startActivity(intent);
		} else {
			Toast.makeText(this, "您必须先设置明信片保存路径才可以保存明信片！", Toast.LENGTH_SHORT).show();
		}
	}

	private File saveCardTemporarily() throws IOException {
		Bitmap cardBitmap = cardCapture();

		// A fixed folder with one file, so each send overwrites the previous card.jpg; mkdir
		// creates just this one level.
		File tempPath = new File("/sdcard/.temp");
		if (!tempPath.exists()) {
			tempPath.mkdir();
		}
		File tempCardFile = new File(tempPath + "/card.jpg");

		FileOutputStream out = new FileOutputStream(tempCardFile);
		cardBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		return tempCardFile;
	}

	private void sendCard() throws IOException {
		// The card is shared as a file URI through ACTION_SEND with type image/jpeg, and the user
		// picks the target app.
		Uri uri = Uri.fromFile(this.saveCardTemporarily());

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		intent.setType("image/jpeg");

		// 打开一个Activity
		startActivity(intent);
	}

	private void gotoSettingActivity() {
		// The template is cleared before settings open; a settings result of
		// REQUEST_CODE_REFRESH_TEMPLATE reloads it in onActivityResult.
		clearTemplate();
		// 打开一个Activity
		startActivityForResult(new Intent(this, SettingActivity.class), 9);
	}

	private void gotoPhotoPickerActivity() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// Asks for a square crop (aspect 1:1) scaled to 300 by 300 pixels and returned inside the
		// result intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKER);
	}

	private void gotoCameraActivity() {
		// No output file is given, so the result is the camera's thumbnail bitmap.
		Intent photoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		startActivityForResult(photoIntent, REQUEST_CODE_PHOTO_CAPTURE);
	}

	private void setFontStyle() {
		txtSendWord.setTypeface(typeface, fontStyle);
	}

	private void setBoldOn() {
		// Adds the bold bit; from italic (2), this gives 3, BOLD_ITALIC.
		fontStyle++;
		setFontStyle();
	}

	private void setBoldOff() {
		// Subtracts the bold bit; from 3, this gives 2, ITALIC.
		fontStyle--;
		setFontStyle();
	}

	private void setItalicOn() {
		fontStyle = fontStyle + 2;
		setFontStyle();
	}

	private void setItalicOff() {
		fontStyle = fontStyle - 2;
		setFontStyle();
	}

	/**
	 * getTextSize reports pixels, so the new size is set in pixels too: each tap changes it by one
	 * pixel, whatever the screen density and font scale.
	 */
	private void increaseTextSize() {
		float now = txtSendWord.getTextSize();
		txtSendWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, now + 1F);
	}

	private void decreaseTextSize() {
		float now = txtSendWord.getTextSize();
		// Each tap subtracts one pixel; this method sets no lower limit.
		txtSendWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, now - 1F);
	}

	/**
	 * Takes a color value, not a resource id, unlike the public setTextColor.
	 */
	private void setTextColor(int color) {
		txtSendWord.setTextColor(color);
	}

	private void showPhotoAdjustPanel() {
		layPhotoAdjust.setVisibility(View.VISIBLE);
	}

	private void hidePhotoAdjustPanel() {
		layPhotoAdjust.setVisibility(View.GONE);
	}

	private void photoZoomOut() {
		Matrix matrix = new Matrix(imgPhoto.getImageMatrix());
		// Scales about the view's centre. 0.8 and 1.25 are reciprocals, so one zoom out followed
		// by one zoom in gives 0.8 × 1.25 = 1, the scale it started at.
		matrix.postScale(0.8F, 0.8F,
				imgPhoto.getWidth() / 2, imgPhoto.getHeight() / 2);
		imgPhoto.setImageMatrix(matrix);
	}

	private void photoZoomIn() {
		Matrix matrix = new Matrix(imgPhoto.getImageMatrix());
		matrix.postScale(1.25F, 1.25F,
				imgPhoto.getWidth() / 2, imgPhoto.getHeight() / 2);
		imgPhoto.setImageMatrix(matrix);
	}

	private void photoRotateLeft() {
		Matrix matrix = new Matrix(imgPhoto.getImageMatrix());
		// Rotates DEGREES (5 by default) counter-clockwise about the view's centre; DEGREES is
		// public and not final, so changing it changes the step for both rotate buttons.
		matrix.postRotate(-DEGREES, imgPhoto.getWidth() / 2,
				imgPhoto.getHeight() / 2);
		imgPhoto.setImageMatrix(matrix);
	}

	private void photoRotateRight() {
		Matrix matrix = new Matrix(imgPhoto.getImageMatrix());
		matrix.postRotate(DEGREES, imgPhoto.getWidth() / 2,
				imgPhoto.getHeight() / 2);
		imgPhoto.setImageMatrix(matrix);
	}
	
	public static float DEGREES = 5F;

	/**
	 * The Message.what value that makes messageHandler show the new-template dialog.
	 */
	private static final int SHOWUPDATE = 0x0405;

	/**
	 * Set by analyzeJson on the worker thread and read right after by doCheck on the same thread.
	 */
	private boolean showUpdate = false;

	@SuppressWarnings("unchecked")
	private HashMap dataInfo = new HashMap();

	private void checkForUpdate() {
		boolean isNetwork = checkNetworkInfo();

		// PACKAGE_NAME + "_preferences" is the file that Android's default shared preferences use,
		// so this reads the auto_update setting from the settings screen. A missing setting counts
		// as on.
		SharedPreferences sharedPreferences = getSharedPreferences(PACKAGE_NAME
				+ "_preferences", MODE_PRIVATE);
		boolean autoUpdate = sharedPreferences
				.getBoolean("auto_update", true);

		if (autoUpdate && isNetwork) {
			doCheck();
		}
	}

	private boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = conMan.getActiveNetworkInfo();
		// Returns false with no active network, so the check is skipped offline.
		return info != null && info.isAvailable();
	}

	private void doCheck() {
		// POSTs to the host_url resource with "check/" appended, allowing 15 s to connect and 20 s
		// between reads.
		String url = getString(R.string.host_url) + "check/";
		HttpPost httppost = new HttpPost(url);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		httppost.setParams(httpParameters);
		try {
			// If UTF-8 encoding were unavailable, the request would be sent with no body.
			httppost.setEntity(new UrlEncodedFormEntity(getLocalInfo(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httppost);
			// Anything other than HTTP 200 ends the check silently, and so does any exception,
			// which the catch below swallows; in those cases no prompt appears.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject json = new JSONObject(strResult);
				analyzeJson(json);
				if (showUpdate) {
					// The dialog must be shown on the main thread. messageHandler was created
					// during the activity's construction on that thread, so the message is handled
					// there.
					Message m = new Message();
					m.what = SHOWUPDATE;
					messageHandler.sendMessage(m);
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * The request body has one form field, phoneNum.
	 */
	private ArrayList<NameValuePair> getLocalInfo() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phoneNum", getPhoneNum()));
		return params;
	}

	/**
	 * Returns TelephonyManager.getDeviceId(), the device identifier, under this name.
	 */
	private String getPhoneNum() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Expects {"result":[{category_name, category_id, category_theme, templates:[{template_id,
	 * preview_url}]}]}. It fills parallel arrays indexed by category position, maps each category
	 * id to its template ids and preview URLs, and gathers every template id in one list. For two
	 * categories with 3 and 1 templates, sums is {"3","1"} and prev holds 4 ids.
	 */
	private HashMap analyzeJson(JSONObject json) {
		showUpdate = false;
		JSONArray jsonArray = null;
		try {
			// A reply without "result" leaves jsonArray null, so the length call below throws;
			// doCheck's catch then drops the whole check.
			jsonArray = json.getJSONArray("result");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		int jsonlength = jsonArray.length();
		if (jsonlength > 0) {
			// Any category at all counts as new content and triggers the prompt.
			showUpdate = true;
		}
		String[] indexs = new String[jsonArray.length()];
		String[] ids = new String[jsonArray.length()];
		String[] names = new String[jsonArray.length()];
		String[] themes = new String[jsonArray.length()];
		String[] sums = new String[jsonArray.length()];
		String[] selects = new String[jsonArray.length()];

		ArrayList prevIds = new ArrayList();
		HashMap sub = new HashMap();

		for (int i = 0; i < jsonlength; i++) {
			try {

				JSONObject object = (JSONObject) jsonArray.get(i);
				String name = object.getString("category_name");
				String id = object.getString("category_id");
				String theme = object.getString("category_theme");

				indexs[i] = i + "";
				ids[i] = id;
				names[i] = name;
				themes[i] = theme;

				JSONArray subArray = object.getJSONArray("templates");

				sums[i] = subArray.length() + "";

				// Every category starts unselected as "0".
				selects[i] = "0";

				String[] subids = new String[subArray.length()];
				String[] suburls = new String[subArray.length()];

				for (int j = 0; j < subArray.length(); j++) {
					JSONObject subobject = (JSONObject) subArray.get(j);
					String temp_id = subobject.getString("template_id");
					String url = subobject.getString("preview_url");
					subids[j] = temp_id;
					suburls[j] = url;
					prevIds.add(temp_id);
				}
				Map map = new HashMap();
				map.put("id", subids);
				map.put("url", suburls);

				// Keyed by category id, so a repeated id replaces the earlier entry here while the
				// arrays keep both.
				sub.put(id, map);

			} catch (JSONException e) {
				// A category that fails to parse keeps nulls in any of its array slots not yet
				// written, and the loop moves on.
				e.printStackTrace();
			}
		}

		// dataInfo is a reused field, so each call overwrites these keys.
		dataInfo.put("indexs", indexs);
		dataInfo.put("ids", ids);
		dataInfo.put("names", names);
		dataInfo.put("themes", themes);
		dataInfo.put("sums", sums);
		dataInfo.put("selects", selects);

		dataInfo.put("sub", sub);
		dataInfo.put("prev", prevIds);

		return dataInfo;

	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWUPDATE:
				// A screen the user has already left gets no prompt: it has no window to show it in.
				if (!isFinishing())
					showDialog(DIALOG_NEW_TEMPLATE);
				break;
			// Messages with what 1234 clear the current template.
			case 1234:
				clearTemplate();
				break;
			}
		}

	};

	public static final int DIALOG_NEW_TEMPLATE = 0x01;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NEW_TEMPLATE:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title)
					.setMessage(R.string.have_new_template)
					.setPositiveButton(R.string.have_new_template_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showDownLoadListActivity();
								}
							})
					.setNegativeButton(R.string.have_new_template_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void showDownLoadListActivity() {
		Intent intent = new Intent(this, DownLoadListActivity.class);
		// The map and its String arrays and lists are serializable, so they travel as the extra; a
		// result of REQUEST_CODE_REFRESH_TEMPLATE from that screen reloads the templates.
		intent.putExtra("data", dataInfo);
		startActivityForResult(intent, 0);
	}
	
	private void refreshTemplate() {
		// Uses templateSetPath as last read in onStart; an empty value selects the default folder.
		this.templateMgr.refresh(getTemplateFolder(templateSetPath));
	}
	
	private void clearTemplate() {
		// The template manager does the clearing; here it is triggered before settings open and by
		// message 1234.
		this.templateMgr.clear();
	}
	
	private void removeImage() {
		this.templateMgr.removeImage();
	}

}
