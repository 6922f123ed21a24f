/*
 * Drives the card editor's screens (template picking, photo editing, text editing) from a group of
 * toggle buttons that behave like radio buttons. Each button that becomes checked calls switchTo,
 * which builds bit flags from the old and new state and then runs the matching steps in a fixed
 * order. Function panels change in two rows. Each row slides out as a whole, and a shared listener
 * swaps its visible child when the slide-out ends, then slides it back in. The manager keeps the
 * current state and the pressed button between calls, and initScenes must run after construction
 * to wire the buttons and show the template gallery.
 */
package com.ai.android.club.greetingcard.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.ai.android.club.greetingcard.CustomDialogActivity;
import com.ai.android.club.greetingcard.MainActivity;
import com.ai.android.club.greetingcard.R;
import com.ai.android.club.greetingcard.util.ScreensSupportUtil;
import com.ai.android.utils.Utils;

public class SceneSwitchManager extends AbstractManager {
	/**
	 * Screen states held in currentScreenState and passed to switchTo; switchTo has cases for the
	 * first three only.
	 */
	public static final int TEMPLATE_STATE = 1;
	public static final int PHOTO_STATE = 2;
	public static final int TEXT_STATE = 3;
	public static final int PREVIEW_STATE = 4;
	
	/**
	 * Transition flags that switchTo ORs together. Each has its own bit, so each is tested on its
	 * own. They run in the order of the tests in switchTo, not in order of value.
	 */
	public static final int SM_FLG_TEMPLATE_PICKER = 1; // 01b
	public static final int SM_FLG_TEMPLATE_SELECTED = 2; // 10b
	public static final int SM_FLG_PHOTO_EDIT = 4;
	public static final int SM_FLG_LEAVE_PHOTO_EDIT = 16;
	public static final int SM_FLG_TEXT_EDIT = 8;
	
	/**
	 * couldSaveCard and couldSendCard read this; switchTo updates it only after the transition
	 * steps have run.
	 */
	private int currentScreenState = TEMPLATE_STATE; // default to template selection screen
	
	private ToggleButton btnMask = null;
	private ToggleButton btnPhoto = null;
	private ToggleButton btnSendWord = null;
	/**
	 * One listener per panel row. It is reused across switches so a later call can redirect a swap
	 * that is still pending.
	 */
	private FuncPanelAnimationListener fp1stAnimationListener = new FuncPanelAnimationListener();
	private FuncPanelAnimationListener fp2ndAnimationListener = new FuncPanelAnimationListener();
	private Animation fp1stSlideInAnimation = null;
	private Animation fp1stSlideOutAnimation = null;
	private Animation fp2ndSlideInAnimation = null;
	private Animation fp2ndSlideOutAnimation = null;
	private FrameLayout photoAdjustPanel = null;
	
	private RelativeLayout funcPanelLevelOne = null;
	private RelativeLayout funcPanelLevelTwo = null;
	private ScrollView funcPanelTemplate = null;
	private LinearLayout funcPanelPhoto = null;
	private LinearLayout funcPanelText = null;
	private LinearLayout templatePlaceholder1 = null;
	private ViewFlipper flipperFuncPanelPhoto = null;
	private ViewFlipper flipperFuncPanelText = null;
	private ToggleButton btnPhotoChoose = null;
	private ToggleButton btnPhotoEffect = null;
	private ToggleButton btnFontChoose = null;
	private ToggleButton btnColorChoose = null;
	
	private TemplateManager templateMgr = null;
	
	private FrameLayout userEditLayout = null;
	private ImageView userBackground = null;
	private ImageView userForeground = null;
	private ImageView userPhoto = null;
	private TextView userText = null;
	
	private Gallery userGallery = null;
	
	/**
	 * The toggle of the current state. switchTo makes it unclickable so tapping it again cannot
	 * uncheck it, and re-enables it when another state takes over.
	 */
	private ToggleButton userStateButton = null;
	

	/**
	 * Every view is looked up in the activity's content, so the layout must already be set before
	 * this runs.
	 */
	public SceneSwitchManager( Activity activity, TemplateManager templateMgr, int widthPixels ) {
		super(activity);
		
		this.templateMgr = templateMgr;
		
		// The chained assignment makes the mask button the pressed button, matching the default
		// TEMPLATE_STATE.
		userStateButton = btnMask = (ToggleButton) activity.findViewById(R.id.btnMask);
		btnPhoto = (ToggleButton) activity.findViewById(R.id.btnPhoto);
		btnSendWord = (ToggleButton) activity.findViewById(R.id.btnSendWord);
		
		btnPhotoChoose = (ToggleButton) activity.findViewById(R.id.btnPhotoChoose);
		btnPhotoEffect = (ToggleButton) activity.findViewById(R.id.btnPhotoEffect);
		btnFontChoose = (ToggleButton) activity.findViewById(R.id.btnFontChoose);
		btnColorChoose = (ToggleButton) activity.findViewById(R.id.btnColorChoose);
		
		fp1stSlideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.func_panel_levelone_slide_in_right);
		fp1stSlideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.func_panel_levelone_slide_out_right);
		fp2ndSlideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.func_panel_leveltwo_slide_in_right);
		fp2ndSlideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.func_panel_leveltwo_slide_out_right);
		
		funcPanelLevelOne = (RelativeLayout) activity.findViewById(R.id.funcPanelLevelOne);
		funcPanelLevelTwo = (RelativeLayout) activity.findViewById(R.id.funcPanelLevelTwo);
		
		funcPanelTemplate = (ScrollView) activity.findViewById(R.id.funcPanelTemplate);
		funcPanelPhoto = (LinearLayout) activity.findViewById(R.id.funcPanelPhoto);
		funcPanelText = (LinearLayout) activity.findViewById(R.id.funcPanelText);
		templatePlaceholder1 = (LinearLayout) activity.findViewById(R.id.templatePlaceholder1);
		flipperFuncPanelPhoto = (ViewFlipper) activity.findViewById(R.id.flipperFuncPanelPhoto);
		flipperFuncPanelText = (ViewFlipper) activity.findViewById(R.id.flipperFuncPanelText);
		
		userEditLayout = (FrameLayout) activity.findViewById(R.id.userEditLayout);
		userBackground = (ImageView) activity.findViewById(R.id.userBackground);
		userForeground = (ImageView) activity.findViewById(R.id.userForeground);
		userPhoto = (ImageView) activity.findViewById(R.id.userPhoto);
		userText = (TextView) activity.findViewById(R.id.userText);
		
		photoAdjustPanel = (FrameLayout) activity.findViewById(R.id.photoAdjustPanel);
	}
	
	public void initScenes()
	{
		// Blocks taps on the already selected mask button, as switchTo does for later selections.
		userStateButton.setClickable(false);
		btnMask.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {
				// Only checking acts. When switchTo unchecks the old button, this fires with false
				// and is ignored, so no switch loops back.
				if (isChecked) switchTo(TEMPLATE_STATE, buttonView);
			}} );
		
		btnPhoto.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {
				if (isChecked) switchTo(PHOTO_STATE, buttonView);
			}} );
		
		btnSendWord.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// CompoundButton toggles before it calls onClick, so this re-checks the button if
				// the tap has just unchecked it. setChecked(true) on a button that is already
				// checked fires no change listener.
				btnSendWord.setClickable(true);
				btnSendWord.setChecked(true);
			}
		});
		
		btnSendWord.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {
				if (isChecked) {
					switchTo(TEXT_STATE, buttonView);
					
					// The dialog opens only when there is no text yet. Its result returns to the
					// activity with REQUEST_CODE_SEND_WORD_DIALOG.
					if (Utils.isBlank(userText.getText().toString())) 
					{
						activity.startActivityForResult(
								new Intent(activity, CustomDialogActivity.class), 
								MainActivity.REQUEST_CODE_SEND_WORD_DIALOG);
					}
				}
			}} );
		
		// The photo sub-tabs form a pair. Checking one shows its flipper child, locks itself and
		// frees and unchecks the other. That uncheck arrives with false and does nothing.
		btnPhotoChoose.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {
				if (isChecked) {
					flipperFuncPanelPhoto.setDisplayedChild(0);
					btnPhotoEffect.setClickable(true);
					btnPhotoChoose.setClickable(false);
					btnPhotoEffect.setChecked(false);
				}
			}} );
		
		btnPhotoEffect.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {
				if (isChecked) {
					flipperFuncPanelPhoto.setDisplayedChild(1);
					btnPhotoEffect.setClickable(false);
					btnPhotoChoose.setClickable(true);
					btnPhotoChoose.setChecked(false);
				}
			}} );
		
		// Same pairing for the text sub-tabs, using flipperFuncPanelText child 0 for font and
		// child 1 for colour.
		btnFontChoose.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {
				if (isChecked) {
					flipperFuncPanelText.setDisplayedChild(0);
					btnColorChoose.setClickable(true);
					btnFontChoose.setClickable(false);
					btnColorChoose.setChecked(false);
				}
			}} );
		
		btnColorChoose.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {
				if (isChecked) {
					flipperFuncPanelText.setDisplayedChild(1);
					btnColorChoose.setClickable(false);
					btnFontChoose.setClickable(true);
					btnFontChoose.setChecked(false);
				}
			}} );
		
		// start from template picking screen
		showTemplateGallery();
	}


	/**
	 * Asking for the current state does nothing. Examples: TEMPLATE to TEXT gives 2|8 = 10, which
	 * runs doTemplateSelected then doTextEdit. PHOTO to TEXT gives 16|8 = 24, which runs
	 * doLeavePhotoEdit then doTextEdit. PHOTO to TEMPLATE gives 1|16 = 17, which runs
	 * doBackToTemplatePicker then doLeavePhotoEdit.
	 */
	public void switchTo( int stateToSwitchTo, CompoundButton button) {
		if (currentScreenState == stateToSwitchTo) return;
		
		// The button must be a ToggleButton because of the cast below. The old button is freed and
		// unchecked before the new one takes its place.
		button.setClickable(false);
		userStateButton.setClickable(true);
		userStateButton.setChecked(false);
		userStateButton = (ToggleButton) button;
		
		int flag = 0;
		// A state with no case here leaves flag at 0, so only the button swap and the state change
		// happen.
		switch (stateToSwitchTo) {
		case TEMPLATE_STATE:
			templateMgr.showPage();
			flag |= SM_FLG_TEMPLATE_PICKER;
			
			if (currentScreenState == PHOTO_STATE) {
				flag |= SM_FLG_LEAVE_PHOTO_EDIT; 
			}
			
			break;
		case PHOTO_STATE:
			templateMgr.hidePage();
			if (currentScreenState == TEMPLATE_STATE) {
				flag |= SM_FLG_TEMPLATE_SELECTED;
			}
			flag |= SM_FLG_PHOTO_EDIT;
			
			break;
		case TEXT_STATE:
			templateMgr.hidePage();
			if (currentScreenState == TEMPLATE_STATE) {
				flag |= SM_FLG_TEMPLATE_SELECTED;
			}
			
			if (currentScreenState == PHOTO_STATE) {
				flag |= SM_FLG_LEAVE_PHOTO_EDIT; 
			}
			
			flag |= SM_FLG_TEXT_EDIT;
			
			break;
		}
		
		if ((flag & SM_FLG_TEMPLATE_PICKER) == SM_FLG_TEMPLATE_PICKER) {
			/*
			 * TEMPLATE PICKER
			 * 1. Template function panel is showed
			 * 2. User edit layout is hidden.
			 * 3. Template selection flipper is showed. 
			 */
			doBackToTemplatePicker();
		}
		if ((flag & SM_FLG_TEMPLATE_SELECTED) == SM_FLG_TEMPLATE_SELECTED) {
			doTemplateSelected();
		}
		if ((flag & SM_FLG_PHOTO_EDIT) == SM_FLG_PHOTO_EDIT) {
			doPhotoEdit();
		}
		if ((flag & SM_FLG_LEAVE_PHOTO_EDIT) == SM_FLG_LEAVE_PHOTO_EDIT) {
			doLeavePhotoEdit();
		}
		if ((flag & SM_FLG_TEXT_EDIT) == SM_FLG_TEXT_EDIT) {
			doTextEdit();
		}

		// The state is recorded last, because the cases above compare against the previous value.
		this.currentScreenState = stateToSwitchTo;
	}
	
	/**
	 * Runs only when leaving the template picker. It paints the edit layout from the chosen
	 * template and hides the gallery.
	 */
	private void doTemplateSelected() {
		showUserEditLayout();
		hideTemplateGallery();
	}
	
	private void doBackToTemplatePicker() {
		showTemplateFuncPanel();
		hideUserEditLayout();
		showTemplateGallery();
	}
	
	/**
	 * Slides in the photo panels and fades in the adjust panel.
	 */
	private void doPhotoEdit() {
		showPhotoFuncPanel();
		showPhotoAdjust();
		
		// We don't allow any text editing while picture manipulating.
		userText.setOnTouchListener(null);
	}
	
	private void doLeavePhotoEdit() {
		hidePhotoAdjust();
	}
	
	/**
	 * Puts back the text's touch listener, which is kept in the view's tag, after doPhotoEdit
	 * removed it.
	 */
	private void doTextEdit() {
		showTextFuncPanel();
		userText.setOnTouchListener((View.OnTouchListener) userText.getTag());
	}
	
	public void hideUserEditLayout()
	{
		userEditLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Positions the photo and text from the template spec, scaling each coordinate through
	 * ScreensSupportUtil. The photo gets a fixed box, while the text wraps its content at the
	 * given x and y.
	 */
	public void showUserEditLayout()
	{
		// paint user edit layout from spec.
		TemplateManager.TemplateSpec templateSpec = templateMgr.createTemplateSpec();
		
		userBackground.setImageBitmap(templateSpec.bmpBackground);
		userForeground.setImageBitmap(templateSpec.bmpForeground);
		// AbsoluteLayout.LayoutParams takes width, height, x, y in that order.
		userPhoto.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ScreensSupportUtil.ScreensSupport(templateSpec.photoBox_width), 
				ScreensSupportUtil.ScreensSupport(templateSpec.photoBox_height), 
				ScreensSupportUtil.ScreensSupport(templateSpec.photoBox_x), 
				ScreensSupportUtil.ScreensSupport(templateSpec.photoBox_y)));
		userText.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ScreensSupportUtil.ScreensSupport(templateSpec.textBox_x), 
				ScreensSupportUtil.ScreensSupport(templateSpec.textBox_y)));
		
		userEditLayout.setVisibility(View.VISIBLE);
	}
	
	public void showTemplateGallery()
	{
		templateMgr.showFlipper();
	}
	
	public void hideTemplateGallery()
	{
		templateMgr.hideFlipper();
	}
	
	/**
	 * Returns the first child whose visibility is VISIBLE, skipping INVISIBLE and GONE children,
	 * or null if no child is visible.
	 */
	private View getVisibleView(ViewGroup vg)
	{
		int childrenCount = vg.getChildCount();
		View v;
		
		for (int i=0; i<childrenCount; i++)
		{
			v = vg.getChildAt(i);
			if (v.getVisibility()==View.VISIBLE) return v;
		}
		return null;
	}
	
	/**
	 * Does nothing if the target view is already showing and no pending swap hides it. Otherwise
	 * the parent slides out, and the listener swaps the children and slides it back in when the out
	 * animation ends.
	 */
	private void changeFuncPanelSlide(ViewGroup parent, View view, Animation inAnimation, Animation outAnimation, FuncPanelAnimationListener listener)
	{
		if (view.getVisibility()==View.GONE)
		{
			View visibleView = getVisibleView(parent);
			listener.setView(parent, visibleView, view, inAnimation);
			outAnimation.setAnimationListener(listener);
			parent.startAnimation(outAnimation);
		}
		else if (listener.visibleView == view)
		{
			// Back to the view that a pending swap would hide: the swap keeps it instead.
			listener.setView(parent, view, view, inAnimation);
		}
	}
	
	/**
	 * Changes both rows, each with its own animations and listener, so the two slides run
	 * independently.
	 */
	public void showTemplateFuncPanel()
	{
		changeFuncPanelSlide(funcPanelLevelOne, funcPanelTemplate, fp1stSlideInAnimation, fp1stSlideOutAnimation, fp1stAnimationListener);
		changeFuncPanelSlide(funcPanelLevelTwo, templatePlaceholder1, fp2ndSlideInAnimation, fp2ndSlideOutAnimation, fp2ndAnimationListener);
	}
	
	public void showPhotoFuncPanel()
	{
		changeFuncPanelSlide(funcPanelLevelOne, funcPanelPhoto, fp1stSlideInAnimation, fp1stSlideOutAnimation, fp1stAnimationListener);
		changeFuncPanelSlide(funcPanelLevelTwo, flipperFuncPanelPhoto, fp2ndSlideInAnimation, fp2ndSlideOutAnimation, fp2ndAnimationListener);
	}
	
	public void showTextFuncPanel()
	{
		changeFuncPanelSlide(funcPanelLevelOne, funcPanelText, fp1stSlideInAnimation, fp1stSlideOutAnimation, fp1stAnimationListener);
		changeFuncPanelSlide(funcPanelLevelTwo, flipperFuncPanelText, fp2ndSlideInAnimation, fp2ndSlideOutAnimation, fp2ndAnimationListener);
	}
	
	public void showPhotoAdjust()
	{
		fadeInView(photoAdjustPanel);
	}
	
	public void hidePhotoAdjust()
	{
		fadeOutView(photoAdjustPanel);
	}
	
	public boolean couldSaveCard()
	{
		// Saving and sending are allowed once the user has left the template picker.
		return currentScreenState != TEMPLATE_STATE;
	}
	
	public boolean couldSendCard()
	{
		return currentScreenState != TEMPLATE_STATE; //the same as couldSaveCard
	}
	
	/**
	 * Holds one pending swap for a row. setView stores it before the slide-out starts, and
	 * onAnimationEnd applies it. When visibleView and goneView are the same view, that view is
	 * hidden and then shown again, so it stays showing.
	 */
	public class FuncPanelAnimationListener implements Animation.AnimationListener 
	{
		protected ViewGroup parent = null;
		protected View visibleView = null;
		protected View goneView = null;
		protected Animation inAnimation = null;
		
		public void onAnimationEnd(Animation animation) {
			
			// Runs after the row has fully slid out, so the swap is not seen.
			visibleView.setVisibility(View.GONE);
			
			if (goneView!=null)
			{
				goneView.setVisibility(View.VISIBLE);
				// The whole parent slides in, so the newly shown child enters with it.
				parent.startAnimation(inAnimation);
			}
		}

		public void onAnimationRepeat(Animation animation) {}
		
		public void setView(ViewGroup parent, View visibleView, View goneView, Animation inAnimation)
		{
			this.parent = parent;
			this.visibleView = visibleView;
			this.goneView = goneView;
			this.inAnimation = inAnimation;
		}

		public void onAnimationStart(Animation animation) {}
		
	}
}
