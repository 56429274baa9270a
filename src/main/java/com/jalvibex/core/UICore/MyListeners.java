/*
 * Attaches click, long-click, menu and swipe listeners to views by id; list clicks are forwarded
 * to the current activity's handlers, and any exception they throw is shown in an alert instead of
 * escaping the listener.
 */
package com.jalvibex.core.UICore;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jalvibex.core.Core.MyAppCore;

/**
 * Static listener wiring for views of the current activity (looked up through MyUI.findViewById).
 */
public class MyListeners {

    /**
     * Item clicks go to onListViewItemClick of the activity current at click time; an exception
     * thrown there is shown as an alert.
     */
    public static void setListViewItemOnClick(final int _listViewID) {
        // The id must belong to an AdapterView, such as a ListView, in the current activity's
        // layout; any other view type fails this cast.
        AdapterView<?> listView = (AdapterView<?>) MyUI.findViewById(_listViewID);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _rowID) {
                // The activity is read when the click happens, not when the listener is set, and
                // it must extend MyActivityCore for the cast to succeed.
                try {
                    ((MyActivityCore) MyAppCore.getActivity()).onListViewItemClick(_listViewID, _parent, _view, _position, _rowID);
                } catch (Exception e) {
                    MyDialogs.showAlert(e);
                }
            }
        });
    }

    /**
     * Item long clicks go to onListViewItemLongClick of the current activity and are consumed.
     */
    public static void setListViewItemOnLongClick(final int _listViewID) {
        AdapterView<?> listView = (AdapterView<?>) MyUI.findViewById(_listViewID);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> _parent, View _view, int _position, long _rowID) {
                try {
                    ((MyActivityCore) MyAppCore.getActivity()).onListViewItemLongClick(_listViewID, _parent, _view, _position, _rowID);
                } catch (Exception e) {
                    MyDialogs.showAlert(e);
                }
                // Returning true even after an exception marks the long click as handled, so no
                // ordinary item click follows it.
                return true;
            }
        });
    }

    /**
     * A click on the view opens the menu as a popup (MyDialogs.showPopupMenu).
     */
    public static void setMenuOnClick(int _viewID, final int _menuID) {
        // The view id must exist in the current layout, because the lookup result is used without
        // a null check.
        MyUI.findViewById(_viewID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                MyDialogs.showPopupMenu(_view, _menuID);
            }
        });
    }

    /**
     * A long click on the view opens the menu as a popup (MyDialogs.showPopupMenu).
     */
    public static void setMenuOnLongClick(int _viewID, final int _menuID) {
        MyUI.findViewById(_viewID).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View _view) {
                MyDialogs.showPopupMenu(_view, _menuID);
                // Consumed, so no ordinary click fires after the long press.
                return true;
            }
        });
    }

    /**
     * _viewListener handles swipes on the layout itself and _childListener swipes that start on
     * one of its direct children. The children (buttons) keep their own touch handling: the
     * child listener only watches their events and never consumes them.
     */
    public static void setOnTouchListener(LinearLayout _view, MyOnSwipeTouchListener _viewListener, final MyOnSwipeTouchListener _childListener) {
        _view.setOnTouchListener(_viewListener);
        // Only children present at this moment get the listener; children added later report no
        // swipes.
        for (int i = 0; i < _view.getChildCount(); i++) {
            _view.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View _child, MotionEvent _event) {
                    _childListener.onTouch(_child, _event);
                    // Returning false leaves the event to the child's own handlers, so a button
                    // still clicks while its movement is also fed to the swipe detector.
                    return false;
                }
            });
        }
    }
}
