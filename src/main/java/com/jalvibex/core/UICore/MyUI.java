/*
 * Builds and drives Android views in code for the activity that MyAppCore returns. Each create
 * method makes a widget, applies the text, layout params and options it is given, and adds the
 * widget to the parent when one is passed. The shorter overloads only fill in defaults, mostly
 * match-parent width, wrap-content height and weight 1, and then forward to the fullest form. The
 * ID-based helpers find views through findViewById on that activity, so they work only once its
 * content holds the view; they then set text, adapters, selection, enabled state, visibility, size
 * or web content. Spinner and list adapters are built over MyData lists, and one shared
 * CoreLibrary looks up strings, formats numbers and reads display metrics.
 */
package com.jalvibex.core.UICore;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.MyData;
import com.talvivan.mobile.R;

import java.util.List;

public class MyUI {

	/**
	 * One CoreLibrary shared by every static method here. It is used to look up strings by
	 * resource ID, format numbers, find MyData indexes by key, read display metrics and prepare
	 * HTML for the web view.
	 */
	private static CoreLibrary cl = new CoreLibrary();

  /**
   * Every ID-based helper below goes through this lookup on the activity held by MyAppCore. An ID
   * missing from that activity's current layout yields null, and the caller's next call on the
   * result then throws.
   */
  public static View findViewById(int _id){
    return MyAppCore.getActivity().findViewById(_id);
  }

	/**
	 * Asks the platform, using MyAppCore's context, whether the device has a permanent hardware
	 * menu key.
	 */
	public static Boolean isHasMenuKey(){
	  return ViewConfiguration.get(MyAppCore.getContext()).hasPermanentMenuKey();
	}

	public static Button createButton(String _title, OnClickListener _onClickListener, ViewGroup _llMain){
	  // Defaults to wrap-content in both directions with weight 1. In a horizontal row of such
	  // buttons the leftover width is therefore shared equally: with three buttons, each gets a
	  // third of it.
	  return createButton(_title, _onClickListener, _llMain, new LayoutParams(
	        LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
	}

	/**
	 * Layout params are set before addView because addView keeps params a view already has. A null
	 * listener skips that step, and a null parent leaves the button unattached for the caller to
	 * place.
	 */
	public static Button createButton(String _title, OnClickListener _onClickListener, ViewGroup _llMain, LayoutParams _lp){

		Button btn = new Button(MyAppCore.getContext());
		btn.setText(_title);
		btn.setLayoutParams(_lp);

		if (_onClickListener != null)
			btn.setOnClickListener(_onClickListener);

		if (_llMain != null)
			_llMain.addView(btn);

		return btn;
	}

	/**
	 * Resolves the title from a string resource through the shared CoreLibrary, then uses the
	 * default wrap-content params.
	 */
	public static Button createButton(Integer _titleID,  OnClickListener _onClickListener, ViewGroup _llMain){
		return createButton(cl.getStrByID(_titleID),_onClickListener,_llMain);
	}

	/**
	 * Every other vertical overload ends up in this builder. Padding is 5 pixels on each side,
	 * since setPadding takes pixels. A weightSum sets the total that child weights are measured
	 * against: with weightSum 3, a child of weight 1 takes a third of the space even if it is the
	 * only child. A null weightSum keeps the default, which is the sum of the children's weights.
	 */
	public static LinearLayout createLinearLayoutV(ViewGroup _llMain, Boolean _isAddPadding,
			LayoutParams _lp, Float _weightSum){

		LinearLayout llv = new LinearLayout(MyAppCore.getContext());
		llv.setLayoutParams(_lp);
		llv.setOrientation(LinearLayout.VERTICAL);

		if (_llMain != null)
			_llMain.addView(llv);

		if (_isAddPadding)
			llv.setPadding(5, 5, 5, 5);

	  if (_weightSum != null)
	    llv.setWeightSum(_weightSum.floatValue());

		return llv;
	}

	public static LinearLayout createLinearLayoutV(ViewGroup _llMain, Boolean _isAddPadding,
	    LayoutParams _lp){
    return createLinearLayoutV(_llMain, _isAddPadding, _lp, null);
  }

  public static LinearLayout createLinearLayoutV(ViewGroup _llMain, Boolean _isAddPadding,
      Float _weightSum){
    // Default params are match-parent width, wrap-content height and weight 1.
    return createLinearLayoutV(_llMain, _isAddPadding, new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1), _weightSum);
  }

  public static LinearLayout createLinearLayoutV(ViewGroup _llMain, Boolean _isAddPadding){
    return createLinearLayoutV(_llMain, _isAddPadding,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

  public static LinearLayout createLinearLayoutV(ViewGroup _llMain, Float _weightSum){
    return createLinearLayoutV(_llMain, false, _weightSum);
  }

  /**
   * Shortest form: no padding, default params and no weightSum.
   */
  public static LinearLayout createLinearLayoutV(ViewGroup _llMain){
    return createLinearLayoutV(_llMain, false);
  }

  /**
   * Mirrors createLinearLayoutV step for step, but builds a TableRow and takes
   * TableRow.LayoutParams.
   */
  public static TableRow createTableRow(ViewGroup _llMain, Boolean _isAddPadding,
      TableRow.LayoutParams _lp, Float _weightSum){

    TableRow llv = new TableRow(MyAppCore.getContext());
    llv.setLayoutParams(_lp);
    llv.setOrientation(LinearLayout.VERTICAL);

    if (_llMain != null)
      _llMain.addView(llv);

    if (_isAddPadding)
      llv.setPadding(5, 5, 5, 5);

    if (_weightSum != null)
      llv.setWeightSum(_weightSum.floatValue());

    return llv;
  }

  public static TableRow createTableRow(ViewGroup _llMain, Boolean _isAddPadding,
      TableRow.LayoutParams _lp){
    return createTableRow(_llMain, _isAddPadding, _lp, null);
  }

  public static TableRow createTableRow(ViewGroup _llMain, Boolean _isAddPadding,
      Float _weightSum){
    // Default TableRow params are match-parent width, wrap-content height and weight 1.
    return createTableRow(_llMain, _isAddPadding, new TableRow.LayoutParams(
        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1), _weightSum);
  }

  public static TableRow createTableRow(ViewGroup _llMain, Boolean _isAddPadding){
    return createTableRow(_llMain, _isAddPadding,new TableRow.LayoutParams(
        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
  }

  public static TableRow createTableRow(ViewGroup _llMain, Float _weightSum){
    return createTableRow(_llMain, false, _weightSum);
  }

  public static TableRow createTableRow(ViewGroup _llMain){
    return createTableRow(_llMain, false);
  }


	/**
	 * Horizontal counterpart of createLinearLayoutV. Here weightSum splits the width, so with
	 * weightSum 2, two children of weight 1 each take half the row.
	 */
	public static LinearLayout createLinearLayoutH(ViewGroup _llMain,
	    Boolean _isAddPadding, LayoutParams _lp, Float _weightSum){

		LinearLayout llh = new LinearLayout(MyAppCore.getContext());
		llh.setLayoutParams(_lp);
		llh.setOrientation(LinearLayout.HORIZONTAL);

		if (_llMain != null)
			_llMain.addView(llh);

		if (_isAddPadding) 	llh.setPadding(5, 5, 5, 5);

		if (_weightSum != null)
		  llh.setWeightSum(_weightSum.floatValue());

		return llh;
	}

	public static LinearLayout createLinearLayoutH(ViewGroup _llMain,
      Boolean _isAddPadding, LayoutParams _lp){
	  return createLinearLayoutH(_llMain,_isAddPadding,_lp,null);
	}

	public static LinearLayout createLinearLayoutH(ViewGroup _llMain,
      Boolean _isAddPadding, Float _weightSum){
	  return createLinearLayoutH(_llMain,_isAddPadding,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1), _weightSum);
  }

	/**
	 * Horizontal form with default params and no weightSum; padding follows the flag.
	 */
	public static LinearLayout createLinearLayoutH(ViewGroup _llMain, Boolean _isAddPadding){
	  return createLinearLayoutH(_llMain,_isAddPadding,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

	public static LinearLayout createLinearLayoutH(ViewGroup _llMain, Float _weightSum){
    return createLinearLayoutH(_llMain,false,_weightSum);
  }

	public static LinearLayout createLinearLayoutH(ViewGroup _llMain){
    return createLinearLayoutH(_llMain,false);
  }

	/**
	 * Text is parsed as HTML in legacy mode, so "<b>Hi</b>" shows a bold Hi. A null text skips
	 * parsing and leaves the view empty. MyTextView is built with no arguments, unlike the
	 * platform widgets above, which take MyAppCore's context.
	 */
	public static MyTextView createTextView(String _text, ViewGroup _llMain, LayoutParams _lp){

		MyTextView tv = new MyTextView();

		if (_text != null)
			tv.setText(Html.fromHtml(_text, Html.FROM_HTML_MODE_LEGACY));

		tv.setLayoutParams(_lp);

		if (_llMain != null)
			_llMain.addView(tv);

		return tv;
	}

	/**
	 * A null resource ID leaves text null, so the view is created empty and no string is looked
	 * up.
	 */
	public static MyTextView createTextView(Integer _textID, ViewGroup _llMain, LayoutParams _lp){
	  String text = null;
	  if (_textID != null)
	    text = cl.getStrByID(_textID);
		return createTextView(text, _llMain, _lp);
	}

	public static MyTextView createTextView(String _text, ViewGroup _llMain){
		return createTextView(_text, _llMain, new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
	}

	public static MyTextView createTextView(Integer _textID, ViewGroup _llMain){
	  return createTextView(_textID, _llMain, new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Handles text as HTML, like createTextView. IME_FLAG_NO_EXTRACT_UI stops the input method
	 * from opening its full-screen extracted editor, as it may in landscape, so the field itself
	 * stays visible while typing.
	 */
	public static MyEditText createEditText(String _text, Boolean _isSingleLine,
	    ViewGroup _llMain, LayoutParams _lp){

		MyEditText et = new MyEditText();

		if (_text != null)
			et.setText(Html.fromHtml(_text, Html.FROM_HTML_MODE_LEGACY));

		et.setSingleLine(_isSingleLine);
		et.setLayoutParams(_lp);
		et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		if (_llMain != null)
			_llMain.addView(et);

		return et;
	}

  /**
   * Defaults: no initial text, single line, match-parent width, wrap-content height and weight 1.
   */
  public static MyEditText createEditText(ViewGroup _llMain){
    return createEditText(null, true, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

	public static MyEditText createEditText(String _title, ViewGroup _llMain){
		return createEditText(_title,true, _llMain,new LayoutParams(
		    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
	}

	public static MyEditText createEditText(String _title,Boolean _isSingleLine, ViewGroup _llMain){
    return createEditText(_title, _isSingleLine, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

  public static MyEditText createEditText(Boolean _isSingleLine, ViewGroup _llMain){
    return createEditText(null,_isSingleLine, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

  /**
   * Follows the same steps as the edit-text builder: HTML label, single-line flag, params and the
   * same IME flag, then an optional attach to the parent.
   */
  public static MyCheckBox createCheckBox(String _text, Boolean _isSingleLine,
      ViewGroup _llMain, LayoutParams _lp){

    MyCheckBox cb = new MyCheckBox();

    if (_text != null)
      cb.setText(Html.fromHtml(_text, Html.FROM_HTML_MODE_LEGACY));

    cb.setSingleLine(_isSingleLine);
    cb.setLayoutParams(_lp);
    cb.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    if (_llMain != null)
      _llMain.addView(cb);

    return cb;
  }

  public static MyCheckBox createCheckBox(ViewGroup _llMain){
    return createCheckBox(null, true, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

  public static MyCheckBox createCheckBox(String _title, ViewGroup _llMain){
    return createCheckBox(_title,true, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

  public static MyCheckBox createCheckBox(String _title,Boolean _isSingleLine, ViewGroup _llMain){
    return createCheckBox(_title, _isSingleLine, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

  public static MyCheckBox createCheckBox(Boolean _isSingleLine, ViewGroup _llMain){
    return createCheckBox(null,_isSingleLine, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

  /**
   * Radio buttons added to this group later are stacked vertically; createRadioGroupH below
   * differs only in using horizontal orientation.
   */
  public static MyRadioGroup createRadioGroupV(ViewGroup _llMain, LayoutParams _lp){

    MyRadioGroup rg = new MyRadioGroup();
    rg.setLayoutParams(_lp);
    rg.setOrientation(LinearLayout.VERTICAL);

    if (_llMain != null)
      _llMain.addView(rg);

    return rg;
  }

  public static MyRadioGroup createRadioGroupV(ViewGroup _llMain){
    return createRadioGroupV(_llMain, new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

  public static MyRadioGroup createRadioGroupH(ViewGroup _llMain, LayoutParams _lp){

    MyRadioGroup rg = new MyRadioGroup();
    rg.setLayoutParams(_lp);
    rg.setOrientation(LinearLayout.HORIZONTAL);

    if (_llMain != null)
      _llMain.addView(rg);

    return rg;
  }

  public static MyRadioGroup createRadioGroupH(ViewGroup _llMain){
    return createRadioGroupH(_llMain, new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

  /**
   * Follows the same steps as createCheckBox but produces a MyRadioButton. Passing a group from
   * createRadioGroupV or createRadioGroupH as _llMain places the button inside that group.
   */
  public static MyRadioButton createRadioButton(String _text, Boolean _isSingleLine,
      ViewGroup _llMain, LayoutParams _lp){

    MyRadioButton rb = new MyRadioButton();

    if (_text != null)
      rb.setText(Html.fromHtml(_text, Html.FROM_HTML_MODE_LEGACY));

    rb.setSingleLine(_isSingleLine);
    rb.setLayoutParams(_lp);
    rb.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    if (_llMain != null)
      _llMain.addView(rb);

    return rb;
  }

  public static MyRadioButton createRadioButton(ViewGroup _llMain){
    return createRadioButton(null, true, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

  public static MyRadioButton createRadioButton(String _title, ViewGroup _llMain){
    return createRadioButton(_title,true, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

  public static MyRadioButton createRadioButton(String _title,Boolean _isSingleLine, ViewGroup _llMain){
    return createRadioButton(_title, _isSingleLine, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

  public static MyRadioButton createRadioButton(Boolean _isSingleLine, ViewGroup _llMain){
    return createRadioButton(null,_isSingleLine, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

	/**
	 * With a list, the adapter is attached through setAdapter, and _layoutID styles the closed
	 * spinner. A null list leaves the spinner with no adapter, so getSelectedItem returns nothing
	 * until a later setAdapter call fills it.
	 */
	public static MySpinner createSpinner(List<MyData> _myDataList, int _layoutID,
      ViewGroup _llMain, LayoutParams _lp){

	  MySpinner sp = new MySpinner();

		if (_myDataList != null)
			MyUI.setAdapter(sp, _myDataList,_layoutID);

		sp.setLayoutParams(_lp);

		if (_llMain != null)
			_llMain.addView(sp);

		return sp;
	}

	public static MySpinner createSpinner(List<MyData> _myDataList, ViewGroup _llMain,
	    LayoutParams _lp){
	  // Defaults the item layout to R.layout.custom_spinner.
	  return createSpinner(_myDataList, R.layout.custom_spinner, _llMain, _lp);
	}

  public static MySpinner createSpinner(ViewGroup _llMain){
    return createSpinner(null, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

	public static MySpinner createSpinner(ViewGroup _llMain, int _layoutID){
	  return createSpinner(null, _layoutID, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }

	public static MySpinner createSpinner(List<MyData> _myDataList, ViewGroup _llMain){
		return createSpinner(_myDataList, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
	}

  public static MySpinner createSpinner(List<MyData> _myDataList, ViewGroup _llMain, int _layoutID){
    return createSpinner(_myDataList, _layoutID, _llMain,new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
  }


	/**
	 * Recurses only into LinearLayout children. A child of any other ViewGroup type is switched
	 * itself, but its own children keep their state. Each child's subtree is set before that
	 * child, and the outer layout is set last.
	 */
	public static void setLinearLayoutEnabled(LinearLayout _view, final boolean _enabled) {

	  final int childCount = _view.getChildCount();

	  for (int i = 0; i < childCount; i++) {

	    View child = _view.getChildAt(i);
	    if(child instanceof LinearLayout) setLinearLayoutEnabled((LinearLayout)child,_enabled);

	    child.setEnabled(_enabled);
	  }
	  _view.setEnabled(_enabled);
  }

	/**
	 * The ID must name a LinearLayout, or the cast throws ClassCastException.
	 */
	public static void setLinearLayoutEnabled(int _viewID, final boolean _enabled) {
	  LinearLayout ll = (LinearLayout) findViewById(_viewID);
	  setLinearLayoutEnabled(ll,_enabled);
	}

	/**
	 * The window's current focus supplies the token for hiding the keyboard. When no view has
	 * focus, that lookup throws; the catch logs the exception and prints the trace instead of
	 * letting it escape, so the call then does nothing.
	 */
	public static void hideKeyboard() {

		try {
			InputMethodManager imm = (InputMethodManager) MyAppCore.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(MyAppCore.getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		  MyLog.addToLogForDebug(e);
			e.printStackTrace();
		}
	}

	public static void setAdapter(int _spinnerID, List<MyData> _myDataList){
    setAdapter(_spinnerID,_myDataList,R.layout.custom_spinner);
  }

	public static void setAdapter(Spinner _spinner, List<MyData> _myDataList){
		setAdapter(_spinner, _myDataList,R.layout.custom_spinner);
	}

	public static void setAdapter(int _spinnerID, List<MyData> _myDataList,int _layoutID){
		Spinner spSpinner = (Spinner) findViewById(_spinnerID);
    setAdapter(spSpinner,_myDataList,_layoutID);
  }

	/**
	 * _layoutID styles the closed spinner, but the drop-down rows always use
	 * R.layout.custom_spinner, whatever layout is passed. Each row shows the text of MyData's
	 * toString, the way ArrayAdapter renders its items.
	 */
	public static void setAdapter(Spinner _spinner, List<MyData> _myDataList,int _layoutID){
		ArrayAdapter<MyData> spinnerArrayAdapter =
        new ArrayAdapter<MyData>(MyAppCore.getContext(),_layoutID,_myDataList);

		spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_spinner);
		_spinner.setAdapter(spinnerArrayAdapter);
  }

	/**
	 * Defaults to the platform's simple_list_item_1 row layout.
	 */
	public static void setHtmlAdapter(int _listViewID, List<MyData> _myDataList){
    setHtmlAdapter(_listViewID, _myDataList, android.R.layout.simple_list_item_1);
  }

  public static void setHtmlAdapter(ListView _listView, List<MyData> _myDataList){
    setHtmlAdapter(_listView, _myDataList, android.R.layout.simple_list_item_1);
  }

	public static void setHtmlAdapter(int _listViewID, List<MyData> _myDataList,int _layoutID){
	  ListView lv = (ListView) findViewById(_listViewID);
	  setHtmlAdapter(lv,_myDataList,_layoutID);
  }

	/**
	 * HtmlArrayAdapter is built without a context argument; it takes only the row layout and the
	 * MyData list.
	 */
	public static void setHtmlAdapter(ListView _listView, List<MyData> _myDataList,int _layoutID){
    HtmlArrayAdapter<MyData> htmlAdapter = new HtmlArrayAdapter<MyData>(
        _layoutID, _myDataList);
    _listView.setAdapter(htmlAdapter);
  }

  /**
   * String text is parsed as HTML here. The Integer, Double and Spanned overloads below pass their
   * text through without HTML parsing.
   */
  public static void setText(int _textViewID, String _text){
    TextView tv = (TextView) findViewById(_textViewID);
    tv.setText(Html.fromHtml(_text, Html.FROM_HTML_MODE_LEGACY));
  }

  /**
   * Shows the number itself; a null argument shows empty text.
   */
  public static void setText(int _textViewID, Integer _int){
    TextView tv = (TextView) findViewById(_textViewID);
    tv.setText(cl.getStr(_int));
  }

  /**
   * The double is formatted by CoreLibrary's getCleanDoubleString before it is displayed.
   */
  public static void setText(int _textViewID, Double _double){
    TextView tv = (TextView) findViewById(_textViewID);
    tv.setText(cl.getCleanDoubleString(_double));
  }

  /**
   * A Spanned is shown as it is, keeping any styling already applied.
   */
  public static void setText(int _textViewID, Spanned _text){
    TextView tv = (TextView) findViewById(_textViewID);
    tv.setText(_text);
  }

  /**
   * The int is a string resource ID, which TextView resolves. Java picks this overload over the
   * Integer one for an int literal, so setText(id, 5) looks up resource 5 rather than showing 5;
   * pass Integer.valueOf(5) to show the number.
   */
  public static void setText(int _textViewID, int _textID){
    TextView tv = (TextView) findViewById(_textViewID);
    tv.setText(_textID);
  }

  /**
   * Looks up the text view inside the given parent. The same child ID can therefore be reused
   * under different parents, and each call reaches the one under _parentViewID.
   */
  public static void setText(int _parentViewID, int _textViewID, String _text){
    View view = findViewById(_parentViewID);
    TextView tv = (TextView) view.findViewById(_textViewID);
    tv.setText(Html.fromHtml(_text, Html.FROM_HTML_MODE_LEGACY));
  }

  public static void setText(int _parentViewID, int _textViewID, Spanned _text){
    View view = findViewById(_parentViewID);
    TextView tv = (TextView) view.findViewById(_textViewID);
    tv.setText(_text);
  }

  /**
   * Returns the displayed text as a plain String, dropping any styling that setText applied.
   */
  public static String getText(int _textViewID){
    TextView tv = (TextView) findViewById(_textViewID);
    return tv.getText().toString();
  }

	/**
	 * The key is mapped to an index in _myDataList, and that index is used as the spinner
	 * position. It therefore hits the right row only when the list is in the adapter's order. An
	 * index of -1 leaves the current selection unchanged.
	 */
	public static void setSelection(int _spinnerID, List<MyData> _myDataList, String _selectedKey){
    Spinner sp = (Spinner) findViewById(_spinnerID);
    int index = cl.getIndexNoByKey(_myDataList, _selectedKey);

    if (index == -1) return;

    sp.setSelection(index);
  }

	/**
	 * Same key-to-position rule for a spinner already in hand; -1 changes nothing.
	 */
	public static void setSelection(Spinner _spinner, List<MyData> _myDataList, String _selectedKey){
		int index = cl.getIndexNoByKey(_myDataList, _selectedKey);
		if (index == -1) return;
		_spinner.setSelection(index);
	}

	public static void setEnabled(int _viewID,Boolean _isEnabled) {
	  View v = findViewById(_viewID);
	  setEnabled(v,_isEnabled);
	}

	/**
	 * Sets the view first, then every descendant at any depth, groups included, so a layout and
	 * all its controls end in the same state.
	 */
	public static void setEnabled(View _view,Boolean _isEnabled) {
    _view.setEnabled(_isEnabled);

	  if (_view instanceof ViewGroup) {

      ViewGroup vg = (ViewGroup) _view;
      int count = vg.getChildCount();

      for (int i = 0; i < count; i++) {
        View view = vg.getChildAt(i);
        setEnabled(view, _isEnabled);
      }
    }
  }


  public static void setEnabledOnlyViews(int _viewID,Boolean _isEnabled) {
    View v = findViewById(_viewID);
    setEnabledOnlyViews(v,_isEnabled);
  }

  /**
   * Unlike setEnabled, only leaf views change. Each ViewGroup along the way keeps its own enabled
   * state, and an empty group changes nothing.
   */
  public static void setEnabledOnlyViews(View _view,Boolean _isEnabled) {

    if (_view instanceof ViewGroup) {

      ViewGroup vg = (ViewGroup) _view;
      int count = vg.getChildCount();

      for (int i = 0; i < count; i++) {
        View view = vg.getChildAt(i);
        setEnabledOnlyViews(view, _isEnabled);
      }
    }else{
      _view.setEnabled(_isEnabled);
    }
  }

	/**
	 * When nothing is selected, as with a spinner that has no adapter or an empty list, this
	 * returns the please_select string instead of null.
	 */
	public static String getSelectedItemValue(int _spinnerID){
		Spinner sp = (Spinner) findViewById(_spinnerID);
		MyData si = (MyData) sp.getSelectedItem();
		if (si == null)
			return cl.getStrByID(R.string.please_select);

		return si.value;
	}

	/**
	 * Returns the string "-1" when nothing is selected, so callers can test for that instead of
	 * null.
	 */
	public static String getSelectedItemKey(int _spinnerID){
		Spinner sp = (Spinner) findViewById(_spinnerID);
		MyData si = (MyData) sp.getSelectedItem();
		if (si == null)
			return "-1";

		return si.key;
	}

	/**
	 * _visibility takes View constants such as View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public static void setVisibility(int _viewID, int _visibility){
	  View view = findViewById(_viewID);
	  view.setVisibility(_visibility);
	}

	public static int getVisibility(int _viewID){
    View view = findViewById(_viewID);
    return view.getVisibility();
  }

	public static WebView loadWebViewURL(int _webViewID, String _url) {
	  WebView webView = (WebView) findViewById(_webViewID);
	  return loadWebViewURL(webView,_url);
	}

	/**
	 * JavaScript and built-in zoom are always enabled. Overview mode and wide viewport are turned
	 * on only when the display density is 4.0 or more: a density of 4.0 enables them, while 3.5
	 * leaves the defaults.
	 */
	public static WebView loadWebViewURL(WebView _webView,String _url) {
    WebSettings webSettings = _webView.getSettings();

    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);

    double density = cl.getDisplayMetrics().density;
    if (density >= 4.0) {
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setUseWideViewPort(true);
    }

    _webView.loadUrl(_url);
    return _webView;
  }

	public static WebView loadWebViewHTML(int _webViewID, String _html, Boolean _isPrepare) {
    WebView webView = (WebView) findViewById(_webViewID);
    return loadWebViewHTML(webView,_html,_isPrepare);
  }

	/**
	 * Applies the same settings as loadWebViewURL.
	 */
	public static WebView loadWebViewHTML(WebView _webView,String _html, Boolean _isPrepare) {
	  WebSettings webSettings = _webView.getSettings();

    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);

    double density = cl.getDisplayMetrics().density;
    if (density >= 4.0) {
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setUseWideViewPort(true);
    }

    // With a null base URL, relative links and resources in the HTML have no base to resolve
    // against. _isPrepare chooses whether the HTML first goes through CoreLibrary's
    // prepareForBrowser.
    if (_isPrepare)
      _webView.loadDataWithBaseURL(null, cl.prepareForBrowser(_html), "text/html; charset=utf-8", "UTF-8",null);
    else
      _webView.loadDataWithBaseURL(null, _html, "text/html; charset=utf-8", "UTF-8",null);

    return _webView;
  }

	/**
	 * A null width or height keeps that dimension as it is; other values are pixels or the
	 * LayoutParams constants. setLayoutParams is called again because changing fields on the
	 * existing params does not by itself request a new layout.
	 */
	public static void setSize(View _view, Integer _width, Integer _height) {
	  ViewGroup.LayoutParams lp = _view.getLayoutParams();

	  if (_width != null) lp.width = _width;
	  if (_height != null) lp.height = _height;

    _view.setLayoutParams(lp);
  }

  /**
   * Finds the view by ID on the current activity, then delegates to the View form.
   */
  public static void setSize(int _viewID, Integer _width, Integer _height) {
    View view = findViewById(_viewID);
    setSize(view, _width, _height);
  }

}
