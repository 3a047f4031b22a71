/*
 * Edits a title caption's text, font, alignment and color, starting from an OverlayInfo passed in
 * the intent and returning an edited OverlayInfo as the result. initViews sizes the edit box and,
 * in isTitle2 mode, attaches a keyboard listener; readIntentData loads the caption into the editor
 * and builds the font grid, alignment grid and color picker. Three tabs (keyboard, font, color)
 * swap the bottom panels, hide or show the soft keyboard and resize the edit box through
 * updateEditHeight. That method uses the shared keyboardHeight, bottomHeight and fullHeight. OK
 * packs color, font path, text and alignment flags into a new OverlayInfo.
 */
package com.dortera.starvideo.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortera.starvideo.base.BaseActivity;
import com.dortera.starvideo.small.download.CircularProgressBar;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.caption.OverlayInfo;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.filmorago.view.ResizeEditText;
import com.cydalin.filmorago.view.coverflow.FancyCoverFlow;
import com.cydalin.jni.CaptionClip;
import com.cydalin.utils.device.ScreenUtils;

public class InputTitleProActivity extends BaseActivity implements View.OnClickListener  {

	// view

	View rootLayout;
	ResizeEditText editText;
	TitleAdapter fontAdapter;
	TitleIconAdapter alignAdapter;
	FancyCoverFlow colorCoverFlow;
	View gridLayout;
	View colorLayout;

	// view
	private CircularProgressBar ringView;
	private TextView titleView;
	private InputMethodManager inputMethodManager ;
	private View bottomLayout;
	private RecyclerView fontGrid;
	private GridView alignGrid;
	private View buttonLayout;
	private TextView cancelButton;
	private TextView okButton;
	private View keyboardButton;
	private View fontButton;
	private View colorButton;

	// params

	public static final int[] alignNormalIcons = new int[] {
			R.mipmap.font_left_align_normal,
			R.mipmap.font_center_align_normal,
			R.mipmap.font_right_align_normal
	};

	/**
	 * Selected-state icons in the same order as alignNormalIcons: index 0 left, 1 center, 2 right,
	 * matching the alignment grid positions.
	 */
	public static final int[] alignSelectedIcons = new int[] {
			R.mipmap.font_left_align_selected,
			R.mipmap.font_center_align_selected,
			R.mipmap.font_right_align_selected
	};

	/**
	 * Incoming caption: getType holds the text color, getUrl the font path, getLayer the alignment
	 * bit flags and getLabel the text.
	 */
	private OverlayInfo titleInfo;
	/**
	 * Index into colorAdapter.getColors(); updated by the cover flow and read when OK builds the
	 * result.
	 */
	int selectedColorIndex = 0;
	/**
	 * Measured height of the bottom panel, taken when the window gains focus; subtracted from the
	 * keyboard height.
	 */
	private int bottomHeight;
	/**
	 * Screen height hidden from the visible frame, set by the layout listener; stays 0 when no
	 * listener is attached.
	 */
	int keyboardHeight;
	private RelativeLayout.LayoutParams editTextParams;
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
	/**
	 * Edit box height with no keyboard overlap: 280 dp on tablets, 80 dp otherwise.
	 */
	private int fullHeight;
	float transitionIconWidth;
	float addButtonWidth;
	ColorPickerAdapter colorAdapter;
	String fontPath;
	/**
	 * Sixteen font asset paths; the current fontPath is matched against them case-insensitively to
	 * mark the selected grid item.
	 */
	public String[] fontPaths = new String[] {
			"Resources/Captions/Fonts/Airship 27.ttf",
			"Resources/Captions/Fonts/Allura-Regular.ttf",
			"Resources/Captions/Fonts/ALTGOT2N.TTF",
			"Resources/Captions/Fonts/arial.ttf",
			"Resources/Captions/Fonts/BEBAS___.TTF",
			"Resources/Captions/Fonts/BoldAmatic.ttf",
			"Resources/Captions/Fonts/Hancock Regular.ttf",
			"Resources/Captions/Fonts/HelveticaInseratCyr_Upright_3.otf",
			"Resources/Captions/Fonts/Intro Inline.otf",
			"Resources/Captions/Fonts/LibreBodoni_Regular.ttf",
			"Resources/Captions/Fonts/minotaur.ttf",
			"Resources/Captions/Fonts/nevis.ttf",
			"Resources/Captions/Fonts/SCRIPTBL.TTF",
			"Resources/Captions/Fonts/SKINNYCAPSFONT.ttf",
			"Resources/Captions/Fonts/TEMPSITC.TTF",
			"Resources/Captions/Fonts/VLADIMIR.TTF"
	};

	/**
	 * Sixteen names in the same order as fontPaths.
	 */
	public String[] fontNames = new String[] {
			"Airship27",
			"Allura",
			"ALTGOT2N",
			"Arial",
			"BEBAS",
			"Amatic",
			"Hancock",
			"Helvetica",
			"IntroInline",
			"LibreBodoni",
			"Minotaur",
			"Nevis",
			"SCRIPTBL",
			"SKINNYCAPS",
			"TEMPSITC",
			"VLADIMIR"
	};
	/**
	 * Side of the square ring view: screen width divided by columnCount, e.g. 1080 px / 10 = 108
	 * px.
	 */
	int itemSize;
	private final int columnCount = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		useDefaultSetup=false;
		transitionIconWidth = getResources().getDimension(R.dimen.mainpage_part_transitin_icon_width);
		addButtonWidth = getResources().getDimension(R.dimen.mainpage_fragment_bottom_add_width);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.activity_title_input);

		rootLayout = findViewById(R.id.root_layout);

		titleView = (TextView) findViewById(R.id.title);
		bottomLayout = findViewById(R.id.bottom_layout);

		fontGrid = (RecyclerView) findViewById(R.id.font_grid);
		alignGrid = (GridView) findViewById(R.id.align_grid);

		gridLayout = findViewById(R.id.grid_layout);
		colorLayout = findViewById(R.id.color_layout);

		buttonLayout = findViewById(R.id.button_layout);

		colorCoverFlow = (FancyCoverFlow) findViewById(R.id.color_list);

		keyboardButton = (findViewById(R.id.keyboard));
		fontButton = (findViewById(R.id.font));
		colorButton = (findViewById(R.id.color));

		cancelButton = (TextView) findViewById(R.id.button_cancel);
		okButton = (TextView) findViewById(R.id.button_ok);

		//set edittext

		editText = (ResizeEditText) findViewById(R.id.edit_text);
		// isTitle2 shows the cancel and OK buttons and enables keyboard tracking; otherwise the
		// bottom panel gets a fixed background color.
		boolean isTitle2 = getIntent().getBooleanExtra("isTitle2",false);

		buttonLayout.setVisibility(isTitle2 ? View.VISIBLE : View.GONE);

		//get edittext height

		editTextParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
		if(editTextParams != null) {
			if (ShareUtils.isTablet(this))
				fullHeight = ScreenUtils.dpToPx(this, 280);
			else{
				fullHeight = ScreenUtils.dpToPx(this,80);
			}
			// On a phone at density 3, 80 dp gives a fixed 240 px edit box height.
			editTextParams.height = fullHeight;
			editText.setLayoutParams(editTextParams);
		}

		//set title

		if (isTitle2) {
			titleView.setText(R.string.main_btn_titiles2);
			// Only this mode attaches the keyboard listener. Elsewhere keyboardHeight stays 0, so
			// updateEditHeight(true) computes 0 - bottomHeight <= 0 and falls back to fullHeight.
			setupKeyboardListener();
		}
		else {
			titleView.setText(R.string.main_btn_titiles);
			bottomLayout.setBackgroundColor(
					getResources().getColor(R.color.mainpage_left_right_background));
		}

		Point point = ScreenUtils.getScreenSize(this);
		itemSize = point.x / columnCount;

		ringView = (CircularProgressBar) findViewById(R.id.ring_view);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		ringView.setLayoutParams(params);
		ringView.setTextEnable(false);
		ringView.setProgressColor(getResources().getColor(R.color.commom_maincolor_white));
		// Shown as a full ring with its text turned off.
		ringView.setProgress(100.0F);
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		super.onWindowFocusChanged(focus);
		if (focus) {
			// The panel is only measured once layout has run, so its height is read when focus
			// arrives.
			bottomHeight = bottomLayout.getMeasuredHeight();
		}
	}

	private void setupKeyboardListener() {
		keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				
				rootLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootLayout.getRootView().getHeight();
				// Keyboard height is the root view height minus the visible frame. For example, a
				// 1920 px root with a visible frame from 0 to 1100 gives 820 px.
				int height = screenHeight - (r.bottom - r.top);
				
				// Acting only on a change keeps setLayoutParams, which triggers another layout
				// pass, from re-running this work on every pass.
				if (keyboardHeight != height) {
					keyboardHeight = height;
					updateEditHeight(true);
				}
			}
		};

		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
	}

	@Override
	protected void onDestroy() {
		if (keyboardListener != null) {
			// Detached so the observer stops calling into this activity after it is destroyed.
			rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
		}
		super.onDestroy();
	}

	private void updateEditHeight(boolean isKeyboardShow) {
		if (isKeyboardShow) {
			// The keyboard overlap past the bottom panel shrinks the box. For example, keyboard
			// 820, bottom 600 and fullHeight 840 give an overlap of 220 and a height of 620.
			int height = keyboardHeight - bottomHeight;
			if (height > 0) {
				editTextParams.height = fullHeight - height;
			}
			else {
				editTextParams.height = fullHeight;
			}
		}
		else {
			editTextParams.height = fullHeight;
		}
		editText.setLayoutParams(editTextParams);
		editText.postInvalidate();
	}

	@Override
	protected void readIntentData() {
		super.readIntentData();
		// With "hint" set, the label appears as placeholder text instead of editable content.
		boolean isHint = getIntent().getBooleanExtra("hint", false);

		titleInfo = (OverlayInfo) getIntent().getSerializableExtra("titleInfo");

		if (isHint) {
			editText.setHint(titleInfo.getLabel());
		}
		else {
			editText.setText(titleInfo.getLabel());
		}
		fontPath = titleInfo.getUrl();
		
		// The picker and the text color both start from the caption's stored color in getType.
		setupColorPicker(titleInfo.getType());

		//set text style
		editText.setTypeface(CaptionClip.GetFont(getApplicationContext(), fontPath));
		editText.setTextColor(titleInfo.getType());

		inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
		fontGrid.setLayoutManager(layoutManager);
		int space = getResources().getDimensionPixelSize(R.dimen.size_4dip);
		fontGrid.addItemDecoration(new TitleSpacingDecoration(this, space));
		
		// A null item animator makes notifyDataSetChanged redraw the grid without change
		// animations.
		fontGrid.setItemAnimator(null);
		fontAdapter = new TitleAdapter(this);
		fontGrid.setAdapter(fontAdapter);

		//set position
		alignAdapter = new TitleIconAdapter(this);
		int align = titleInfo.getLayer();
		// Flags are checked in priority order: 0x10 center, then 2 right, then 1 left, so 0x12
		// picks center. With none set, gravity and the adapter's index keep their defaults.
		if ((align & 0x10) > 0) {
			alignAdapter.setSelectedIndex(1);
			editText.setGravity(Gravity.CENTER);
		}
		else if ((align & 2) > 0) {
			alignAdapter.setSelectedIndex(2);
			editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		}
		else if ((align & 1) > 0) {
			alignAdapter.setSelectedIndex(0);
			editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		}

		alignGrid.setAdapter(alignAdapter);
		alignGrid.setSelection(alignAdapter.getSelectedIndex());

		//select keyboard tab
		selectTab(1);

		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text returns to the keyboard tab. Returning false lets the EditText
				// still handle the touch for cursor and input.
				gridLayout.setVisibility(View.GONE);
				colorLayout.setVisibility(View.GONE);
				selectTab(1);
				updateEditHeight(true);
				return false;
			}
		});
	}

	private void setupColorPicker(int color) {
		colorAdapter = new ColorPickerAdapter(this, color);
		colorCoverFlow.setReflectionEnabled(false);
		colorCoverFlow.setCallbackDuringFling(false);
		colorCoverFlow.setAdapter(colorAdapter);
		colorCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, View view, int position, long l) {

				// The cover flow's current position indexes the adapter's color array, and the
				// text recolors at once.
				selectedColorIndex = colorCoverFlow.getSelectedItemPosition();

				editText.setTextColor(colorAdapter.getColors()[selectedColorIndex]);
			}
			@Override
			public void onNothingSelected(final AdapterView<?> arg0) {

			}
		});
		colorCoverFlow.setSelection(selectedColorIndex);
	}

	public void selectTab(int index) {
		// Tabs 1 keyboard, 2 font and 3 color: the selected button is 40 dp tall, the others 36
		// dp. Other indices leave heights unchanged.
		int normal = ScreenUtils.dpToPx(this, 36);
		int selected = ScreenUtils.dpToPx(this, 40);

		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) keyboardButton.getLayoutParams();
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) fontButton.getLayoutParams();
		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) colorButton.getLayoutParams();

		if (params1 == null || params2 == null || params3 == null) {
			return;
		}

		switch (index) {
			case 1:
				params1.height = selected;
				params2.height = normal;
				params3.height = normal;
				keyboardButton.setSelected(true);
				fontButton.setSelected(false);
				colorButton.setSelected(false);
				break;
			case 2:
				params1.height = normal;
				params2.height = selected;
				params3.height = normal;
				keyboardButton.setSelected(false);
				fontButton.setSelected(true);
				colorButton.setSelected(false);
				break;
			case 3:
				params1.height = normal;
				params2.height = normal;
				params3.height = selected;
				keyboardButton.setSelected(false);
				fontButton.setSelected(false);
				colorButton.setSelected(true);
				break;
		}

		// Params are set again so the height changes trigger a relayout.
		keyboardButton.setLayoutParams(params1);
		fontButton.setLayoutParams(params2);
		colorButton.setLayoutParams(params3);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		keyboardButton.setOnClickListener(this);
		fontButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		alignGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Positions 0, 1 and 2 map to left, center and right, the same order the OK
				// handler encodes as 1, 0x10 and 2.
				switch (position) {
					case 0:
						editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
						break;
					case 1:
						editText.setGravity(Gravity.CENTER);
						break;
					case 2:
						editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
						break;
				}
				alignAdapter.setSelectedIndex(position);
				alignAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// inputMethodManager is assigned in readIntentData, so that must run before this; the
		// keyboard is then forced open with focus on the edit box.
		inputMethodManager.showSoftInput(editText, 0);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		editText.setFocusable(true);
		editText.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.keyboard:

				gridLayout.setVisibility(View.GONE);
				colorLayout.setVisibility(View.GONE);

				inputMethodManager.showSoftInput(editText, 0);
				selectTab(1);
				editText.requestFocus();

				updateEditHeight(true);
				break;
			case R.id.font:

				gridLayout.setVisibility(View.VISIBLE);
				colorLayout.setVisibility(View.GONE);

				// The keyboard is hidden so the font grid has room, and the box returns to full
				// height below.
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				selectTab(2);
				
				// Linear search for the current font; with no match, the adapter keeps its
				// previous selection.
				for (int i = 0; i < fontPaths.length; i++) {
					if (fontPath.equalsIgnoreCase(fontPaths[i])) {
						fontAdapter.setSelectedIndex(i);
						break;
					}
				}
				fontAdapter.notifyDataSetChanged();
				updateEditHeight(false);
				break;
			case R.id.color:

				colorLayout.setVisibility(View.VISIBLE);
				gridLayout.setVisibility(View.GONE);

				inputMethodManager.hideSoftInputFromWindow(keyboardButton.getWindowToken(), 0);
				selectTab(3);
				updateEditHeight(false);
				break;
			case R.id.button_cancel:
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				// Cancel also reports RESULT_OK, but the intent has no "titleInfo" extra, which is
				// how the caller tells it from OK.
				setResult(RESULT_OK, new Intent());
				finish();
				break;
			case R.id.button_ok:
				Intent intent = new Intent();
				// The result copies only the index from the input; color, font, text and alignment
				// are set from the editor's current state.
				OverlayInfo titleInfoResult = new OverlayInfo(titleInfo.getIndex());

				titleInfoResult.setType(colorAdapter.getColors()[selectedColorIndex]);
				titleInfoResult.setUrl(fontPath);
				titleInfoResult.setLabel(editText.getText().toString());
				int align;
				// Alignment is encoded back as layer flags: center 0x10, right 2, and any other
				// index 1 (left).
				if (1 == alignAdapter.getSelectedIndex()) {
					align = 0x10;
				}
				else if (2 == alignAdapter.getSelectedIndex()) {
					align = 2;
				}
				else {
					align = (alignAdapter.getSelectedIndex() == 0) ? 1 : 1;
				}

				titleInfoResult.setLayer(align);

				intent.putExtra("titleInfo", titleInfoResult);
				setResult(RESULT_OK, intent);
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				finish();
				break;
		}
	}

	protected void starttaiomegofebruary() {

	}

	protected void starttaiomegomarch() {

	}

	protected void starttaiomegostickyrice() {

	}
}
