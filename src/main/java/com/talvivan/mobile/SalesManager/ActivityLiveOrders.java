/*
 * Shows a tappable list of offers under a header row. It can be narrowed by a search box or a
 * filter dialog, and it reloads when the sort choice changes, when a manual download finishes and
 * every ten minutes on a timer. populateOffers() fetches, parses and sorts the offers into the
 * offers field, builds the rows and records the rows' offers in shownOffers. populateOffers(List)
 * draws an already-chosen list the same way, without fetching. Row clicks read shownOffers to open
 * the detail screen. searchText mirrors the search box so the filter dialog can reapply it. offers
 * must be loaded before the search or the filter can work on it.
 */
package com.talvivan.mobile.SalesManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Core.MyLocation;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyListeners;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.Attachment;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.DailyData;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.Utilities.UtilityLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityLiveOrders extends MyActivity {
	/**
	 * Used here only to clear the stored user credentials from the options menu.
	 */
	UtilityLibrary ul = new UtilityLibrary();
	/**
	 * Takes one of "SortingNo", "Name" or "Date", the keys of the switch in populateOffers(). Any
	 * other value leaves the order in which the offers were parsed.
	 */
	String sortType = "SortingNo";
	/**
	 * The last loaded list, sorted by sortType. It is null until the first successful load and is
	 * set to null again just before the reload that follows a manual download.
	 */
	List<Offer> offers = null;
	/**
	 * Scratch list for the search and filter results. The search handler and the filter dialog
	 * each rebuild it.
	 */
	List<Offer> filteredOffers = null;
	// The offers in the rows shown now, in row order, whichever populateOffers built them.
	List<Offer> shownOffers = null;
	/**
	 * Rebuilt each time the filter dialog opens. Index 0 is a "-1" placeholder, so a spinner
	 * position is also a direct index into this list.
	 */
	List<MyData> listSalesExecutive = new ArrayList<MyData>();
	/**
	 * Kept in step with the search box so the filter dialog can apply the same text later.
	 */
	String searchText = "";
	// The refresh timer, cancelled when the screen is destroyed.
	Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_live_orders,
					R.menu.activity_sales_manager);
			// Loads before any listener is set, so the search and filter handlers have an offers
			// list to work from.
			populateOffers();
			SearchView svSearch = (SearchView) findViewById(R.id.svSearch);
			svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextChange(String newText) {
					// Stored first, so the filter dialog sees the same text the box holds.
					searchText = newText;
					svSearchOnQueryTextChange(newText);
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Returning true consumes the submit. Filtering has already happened on each
					// text change.
					return true;
				}
			});
			MyListeners.setListViewItemOnClick(R.id.lvOffers);
			// A separate try block here, so a failure building the header shows an alert but does
			// not stop the timer or sort menu from being set up.
			try {
				generateHeaderTexts();
			} catch (Exception e) {
				MyDialogs.showAlert(e);
			}

			// The shared-file check is skipped only in developer mode.
			if (!MyAppCore.isDeveloperMode)
				Attachment.checkSharedFiles();

			// Timer runs its tasks on its own background thread. The first run comes only after
			// the first full period, since onCreate has already loaded the list.
			timer = new Timer();
			TimerTask refreshOffersTask = new TimerTask() {
				@Override
				public void run() {
					try {
						// The task skips the refresh when the screen is not active. When it is,
						// the work is posted to the UI thread because it replaces the list adapter
						// and the header views.
						if (me.isActive)
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										populateOffers();
										generateHeaderTexts();
									} catch (Exception e) {
										// Failures from the background refresh are only logged, so
										// a timed refresh never raises an alert.
										MyLog.addToErrorLog(e);
									}
								}
							});
					} catch (Exception e) {
						MyLog.addToErrorLog(e);
					}
				}
			};
			// Refresh the list every 10 minutes
			timer.schedule(refreshOffersTask, 600000L, 600000L);
			// The sort button gets its own menu resource, apart from the options menu inflated in
			// onCreateOptionsMenu.
			MyListeners.setMenuOnClick(R.id.btnSortList,
					R.menu.activity_offer_sort);
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	@Override
	protected void onDestroy() {
		// The timer thread would otherwise run on and keep this finished screen.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void generateHeaderTexts() {
		// May be null. The header then shows the "location not determined" text instead of the
		// position line.
		Location locationUser = MyLocation.getLastKnownLocation();
		String distributorName = MyAppCore.getString("distributorName", "");
		// A distributor name of "-1" is replaced by the company key.
		if (distributorName.equals("-1")) {
			distributorName = MyAppCore.getString("companyKey", "");
		}
		String userLongName = MyAppCore.getString("userLongName", "");
		// Flag 0 in Html.fromHtml is the legacy mode, and "<br>" puts the position line below the
		// user and distributor line. Accuracy is cut to whole metres before "M". With no known
		// location that line says the location is not determined.
		MyUI.setText(
				R.id.header,
				R.id.tvTitle,
				Html.fromHtml(userLongName + " / " + distributorName + "<br>"
						+ (locationUser == null ? res.getString(R.string.location_is_not_determined_please_check_your_location)
						: res.getString(R.string.position) + ":"
						+ locationUser.getProvider().toUpperCase(Locale.getDefault()) + "("
						+ cl.getReadableTimeString(locationUser.getTime()) + "-"
						+ res.getString(R.string.accuracy) + ":"
						+ cl.getInt(locationUser.getAccuracy()) + "M) / "), 0));
	}

	public void svSearchOnQueryTextChange(String _newText) {
		try {
			// A new list is made on every keystroke, so no earlier match carries over.
			filteredOffers = new ArrayList<Offer>();
			// An empty query reloads from the data source, which also restores the current sort
			// order.
			if (_newText.isEmpty()) {
				populateOffers();
			} else {
				// isContainsBasic lowercases only the text searched in, so the query is lowered here.
				_newText = _newText.toLowerCase(Locale.getDefault());
				for (Offer cstOffer : offers) {
					// Matches on customer name or customer code. The filter dialog, by contrast,
					// matches the search text against the name only.
					if (cl.isContainsBasic(cstOffer.customerName, _newText)
							|| (cl.isContainsBasic(cstOffer.customerCode,
									_newText)))
						filteredOffers.add(cstOffer);
				}
				// With no matches the rows already shown stay as they are, and shownOffers still
				// describes them.
				if (!filteredOffers.isEmpty())
					populateOffers(filteredOffers);
			}
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	@Override
	public void onListViewItemClick(int _listViewID, AdapterView<?> _parent,
			View _view, int _position, long _rowID) {
		try {
			// Row 0 is the header row added when the list is built, so data rows are offset by one
			// against the shown offers.
			if (MyApp.checkRunTime() && _position > 0) {
				// For example, tapping position 3 picks shownOffers index 2, the third data row.
				Offer mdSelectedOffer = shownOffers.get(_position - 1);
				Intent myIntent = new Intent(getBaseContext(),
						ActivityLiveOrderDetails.class);
				myIntent.putExtra("offerCode", mdSelectedOffer.offerCode);
				// Request code 0 is the case onActivityResult checks to reapply the search when
				// the detail screen returns.
				startActivityForResult(myIntent, 0);
			}
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.activity_sales_manager, menu);
			return true;
		} catch (Exception e) {
			MyDialogs.showAlert(e);
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.menu_forget_user_credentials) {
				forgetUserCredentialsClick();
				return true;
			} else if (item.getItemId() == R.id.menu_download_daily_data) {
				// The download runs only if the runtime check passes, but the item is consumed
				// either way.
				if (MyApp.checkRunTime()) {
					downloadByManually();
				}
				return true;
			} else if (item.getItemId() == R.id.menu_sort_by_default) {
				// Each sort item stores its order and then reloads from the source so offers is
				// re-sorted.
				sortType = "SortingNo";
				populateOffers();
				return true;
			} else if (item.getItemId() == R.id.menu_sort_by_date) {
				sortType = "Date";
				populateOffers();
				return true;
			} else if (item.getItemId() == R.id.menu_sort_by_name) {
				sortType = "Name";
				populateOffers();
				return true;
			}
			// Items not handled here fall through to the base class, as they also do after an
			// exception.
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			MyDialogs.showAlert(e);
			return super.onOptionsItemSelected(item);
		}
	}

	public void populateOffers() {
		String columnKey = "column0";
		try {
			// On failure rv.value is shown as the alert text, and the current rows and shownOffers
			// are left untouched.
			ReturnValue rv = Offer.getOffersData();
			if (rv.isSucceed) {
				Offer offLib = new Offer();
				// offers takes the sorted result, while the rows below are built from offList and
				// shownOffers is set to offList. Rows and clicks therefore index the same list.
				List<Offer> offList = Offer.getOffersList(rv.value);
				offers = offList;
				switch (sortType) {
				case "SortingNo":
					offers = offLib.getOffersSortedBySortingNo(offers);
					break;
				case "Name":
					offers = offLib.getOffersSortedByName(offers);
					break;
				case "Date":
					offers = offLib.getOffersSortedByDate(offers);
					break;
				}
				// The first map is the header row; its column0 value starts as "-1". Data rows
				// follow it, which is why clicks subtract one.
				ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> mapHeader = new HashMap<String, String>();
				mapHeader.put(columnKey, "-1");
				mapHeader.put("column1", res.getString(R.string.offer_type));
				mapHeader.put("column2", res.getString(R.string.offer_date));
				mapHeader.put("column3", res.getString(R.string.customer_name));
				mapHeader.put("column4",
						res.getString(R.string.sales_executive));
				mapHeader.put("column5", res.getString(R.string.route));
				mapHeader.put("column6", res.getString(R.string.currency_type));
				mapHeader.put("column7", res.getString(R.string.total_price));
				mapHeader.put("column8",
						res.getString(R.string.total_price_with_tax));
				mapHeader.put("column9", res.getString(R.string.tonnage));
				mylist.add(mapHeader);
				for (Offer item : offList) {
					HashMap<String, String> map = new HashMap<String, String>();
					mapHeader.put(columnKey, item.offerCode);
					map.put("column1", item.offerType);
					map.put("column2",
							cl.getReadableDateString(item.offerDate));
					map.put("column3", item.customerName);
					map.put("column4", item.salesExecutiveName);
					map.put("column5", item.isInRoute);
					map.put("column6", item.currencyType);
					// Each amount passes through getCorrectedDouble and then getFormattedStr
					// before display.
					map.put("column7", cl.getFormattedStr(cl
							.getCorrectedDouble(item.totalPrice)));
					map.put("column8", cl.getFormattedStr(cl
							.getCorrectedDouble(item.totalPriceWithTaxRate)));
					map.put("column9", cl.getFormattedStr(cl
							.getCorrectedDouble(item.shippingTonage)));
					mylist.add(map);
				}
				// The from and to arrays pair column1 to column9 with the row view ids by
				// position. column0 is in neither, so it is never displayed.
				SimpleAdapter mSchedule = new SimpleAdapter(this, mylist,
						R.layout.item_offer, new String[] { "column1",
								"column2", "column3", "column4", "column5",
								"column6", "column7", "column8", "column9" },
						new int[] { R.id.column1, R.id.column2, R.id.column3,
								R.id.column4, R.id.column5, R.id.column6,
								R.id.column7, R.id.column8, R.id.column9 });
				ListView lvOffers = (ListView) findViewById(R.id.lvOffers);
				lvOffers.setAdapter(mSchedule);
				// Set only after the new adapter is installed, so a failure part way through
				// leaves the old rows and their offers matched.
				shownOffers = offList;
			} else
				MyDialogs.showAlert(rv.value);
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	/**
	 * Builds the same header and rows from the given list, without fetching or sorting. An empty
	 * list yields the header row alone.
	 */
	public void populateOffers(List<Offer> _offerList) {
		String columnKey = "column0";
		try {
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> mapHeader = new HashMap<String, String>();
			mapHeader.put(columnKey, "-1");
			mapHeader.put("column1", res.getString(R.string.offer_type));
			mapHeader.put("column2", res.getString(R.string.offer_date));
			mapHeader.put("column3", res.getString(R.string.customer_name));
			mapHeader.put("column4", res.getString(R.string.sales_executive));
			mapHeader.put("column5", res.getString(R.string.route));
			mapHeader.put("column6", res.getString(R.string.currency_type));
			mapHeader.put("column7", res.getString(R.string.total_price));
			mapHeader
					.put("column8", res.getString(R.string.total_price_with_tax));
			mapHeader.put("column9", res.getString(R.string.tonnage));
			mylist.add(mapHeader);
			for (Offer item : _offerList) {
				HashMap<String, String> map = new HashMap<String, String>();
				mapHeader.put(columnKey, item.offerCode);
				map.put("column1", item.offerType);
				map.put("column2", cl.getReadableDateString(item.offerDate));
				map.put("column3", item.customerName);
				map.put("column4", item.salesExecutiveName);
				map.put("column5", item.isInRoute);
				map.put("column6", item.currencyType);
				map.put("column7",
						cl.getFormattedStr(cl.getCorrectedDouble(item.totalPrice)));
				map.put("column8",
						cl.getFormattedStr(cl
								.getCorrectedDouble(item.totalPriceWithTaxRate)));
				map.put("column9",
						cl.getFormattedStr(cl
								.getCorrectedDouble(item.shippingTonage)));
				mylist.add(map);
			}

			SimpleAdapter mSchedule = new SimpleAdapter(this, mylist,
					R.layout.item_offer, new String[] { "column1", "column2",
							"column3", "column4", "column5", "column6",
							"column7", "column8", "column9" }, new int[] {
							R.id.column1, R.id.column2, R.id.column3,
							R.id.column4, R.id.column5, R.id.column6,
							R.id.column7, R.id.column8, R.id.column9 });
			ListView lvOffers = (ListView) findViewById(R.id.lvOffers);
			lvOffers.setAdapter(mSchedule);
			// Clicks now resolve against this narrowed list rather than the full one.
			shownOffers = _offerList;
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	public void forgetUserCredentialsClick() {
		try {
			// No title. The first listener handles the confirm choice and the second the cancel
			// choice, which only shows a toast.
			MyDialogs.ask(null, R.string.are_you_sure_to_clear_user_credentials,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								ul.forgetUserCredentials();
							} catch (Exception e) {
								MyDialogs.showAlert(e);
							}
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								MyDialogs.showToast(res
										.getString(R.string.process_canceled_by_you));
							} catch (Exception e) {
								MyDialogs.showAlert(e);
							}
						}
					});
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	public void btnReturnToRouteListClick(View view) {
		try {
			// The View parameter gives this the public void (View) shape that a layout onClick
			// attribute requires.
			me.finishThisActivity();
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	public void downloadByManually() {
		// If the network check fails, nothing further happens here.
		ReturnValue retNetwork = MyDialogs.checkNetwork(4, true, false);
		if (retNetwork.isSucceed) {
			// The callback runs after the download succeeds. It clears offers and reloads, so the
			// list reflects the new daily data with the current sort.
			ReturnValue rvDownload = DailyData
					.downloadDailyData(new MyCallable<ReturnValue>() {
						@Override
						public ReturnValue call() {
							try {
								MyDialogs.showToast(res
										.getString(R.string.download_successfully));
								offers = null;
								populateOffers();
								return new ReturnValue(true, "OK");
							} catch (Exception e) {
								// Any exception becomes a failed ReturnValue carrying "BUG:" and
								// the stack trace, so the callback always returns a result.
								return new ReturnValue(false, "BUG:"
										+ MyLog.stack2string(e));
							}
						}
					});
			// The failure text is inserted into the formatted error string resource.
			if (!rvDownload.isSucceed)
				MyDialogs.showAlert(String.format(
						res.getString(R.string.an_error_occurred_details),
						rvDownload.value));
		}
	}

	public void btnFilterClick(View view) {
		try {
			// Set LinearLayout
			LinearLayout llMain = MyUI.createLinearLayoutV(null);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(cl.getDimenByID(R.dimen.dp40), 0,
					cl.getDimenByID(R.dimen.dp40), 0);
			llMain.setLayoutParams(lp);

			// Set Dialog Title
			String header = res.getString(R.string.please_select_filters);

			// Create SalesExecutive Spinner
			listSalesExecutive = new ArrayList<MyData>();
			ReturnValue rv = SalesExecutive.getSalesExecutiveList();
			if (rv.isSucceed) {
				// The "-1" key marks "please select", and the filter step below treats it as "no
				// executive chosen".
				listSalesExecutive.add(new MyData("-1", res
						.getString(R.string.please_select)));
				for (SalesExecutive se : SalesExecutive
						.getSalesExecutiveList(rv.value))
					listSalesExecutive.add(new MyData(se.salesExecutiveCode,
							se.salesExecutiveName));
				final Spinner spSalesExecutive = MyUI.createSpinner(
						listSalesExecutive, llMain);

				// Create DatePicker
				final DatePicker dp = new DatePicker(this);
				llMain.addView(dp);

				// Set Button Layout
				LinearLayout llButton = MyUI.createLinearLayoutH(llMain);
				llButton.setGravity(Gravity.END);

				// Create Dialog
				final AlertDialog dlg = MyDialogs.createBuilder(header, llMain);

				// Create Dialog Buttons Listeners
				View.OnClickListener cancelClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							dlg.dismiss();
						} catch (Exception e) {
							MyDialogs.showAlert(e);
						}
					}
				};
				// Clear reloads the full list from the source and ignores any search text.
				View.OnClickListener clearClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							populateOffers();
							dlg.dismiss();
						} catch (Exception e) {
							MyDialogs.showAlert(e);
						}
					}
				};
				View.OnClickListener filterClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Day 5 gives "05" and day 12 gives "12".
							String day = (dp.getDayOfMonth() < 10 ? "0" : "") + cl.getStr(dp.getDayOfMonth());
							String month;
							// DatePicker months are zero-based, so 1 is added. Day and month are
							// padded to two digits, as offer dates are: day 5 of the third month
							// gives "05.03." followed by the year.
							if ((dp.getMonth() + 1) < 10) {
								month = "0" + cl.getStr(dp.getMonth() + 1);
							} else {
								month = cl.getStr(dp.getMonth() + 1);
							}
							String year = cl.getStr(dp.getYear());
							String date = day + "." + month + "." + year;

							// Starts from offers, the sorted list from the last load, not from the
							// rows on screen.
							filteredOffers = offers;
							String selectedSalesExecutiveCode = listSalesExecutive
									.get(spSalesExecutive
											.getSelectedItemPosition()).key;
							// The search text is lowered and matched against customer name only.
							if (!searchText.isEmpty()) {
								List<Offer> nameMatches = new ArrayList<Offer>();
								for (Offer cstOffer : filteredOffers)
									if ((cl.isContainsBasic(
											cstOffer.customerName, searchText.toLowerCase(Locale.getDefault()))))
										nameMatches.add(cstOffer);
								filteredOffers = nameMatches;
							}
							// An executive is filtered only when one other than the placeholder is
							// picked. Matching is by exact code.
							if (!Objects.equals(selectedSalesExecutiveCode,
									"-1")) {
								List<Offer> salesExecutiveMatches = new ArrayList<Offer>();
								for (int i = 0; i < filteredOffers.size(); i++) {
									if (filteredOffers.get(i).salesExecutiveCode
											.equals(selectedSalesExecutiveCode))
										salesExecutiveMatches.add(filteredOffers.get(i));
								}
								filteredOffers = salesExecutiveMatches;
							}
							// The date string always has day, month and year, so this step always
							// runs. It keeps only offers whose offerDate string equals it exactly.
							if (!date.isEmpty()) {
								List<Offer> dateMatches = new ArrayList<Offer>();
								for (int i = 0; i < filteredOffers.size(); i++) {
									if (filteredOffers.get(i).offerDate
											.equals(date))
										dateMatches.add(filteredOffers.get(i));
								}
								filteredOffers = dateMatches;
							}
							// An empty result still goes through, leaving only the header row.
							populateOffers(filteredOffers);
							dlg.dismiss();
						} catch (Exception e) {
							MyDialogs.showAlert(e);
						}
					}
				};

				// Create Dialog Buttons
				MyUI.createButton(R.string.cancel, cancelClickListener, llButton);
				MyUI.createButton(R.string.clear, clearClickListener, llButton);
				MyUI.createButton(R.string.create, filterClickListener, llButton);

				// Show Dialog
				dlg.show();
			} else
				MyDialogs.showAlert(rv.value);
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	public void btnRefreshOfferDataClick(View view) {
		try {
			SearchView svSearch = (SearchView) findViewById(R.id.svSearch);
			// Passing false clears the text without triggering a submit. The explicit reload below
			// then shows the full list.
			svSearch.setQuery("", false);
			populateOffers();
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Refreshed on every return, since the location or distributor may have changed
			// meanwhile.
			generateHeaderTexts();
			if (requestCode == 0) {
				SearchView svSearch = (SearchView) findViewById(R.id.svSearch);
				// An empty query reloads from the source. Any other query re-filters the offers
				// already in memory.
				svSearchOnQueryTextChange(svSearch.getQuery().toString());
			}
		} catch (Exception e) {
			MyDialogs.showAlert(e);
		}
	}

	@Override
	protected void doInCoreTask(String _mTaskType) {
		try {
			// Puts the offers fetch result into the core task. Exceptions become a failed result
			// with "BUG:" and the stack trace, so a result is always set.
			setCoreTaskResult(Offer.getOffersData());
		} catch (Exception e) {
			setCoreTaskResult(new ReturnValue(false, "BUG:"
					+ MyLog.stack2string(e)));
		}
	}

	@Override
	protected void doneInCoreTaskSuccessfully(String _mTaskType,
			ReturnValue _mRetValTask) {
		if (_mTaskType.equals("getOffersForMobile")) {

		}
	}
}
