/*
 * Home screen that downloads a JSON feed of categories from the URL held in Constant.GET_ALL_FRAME
 * and shows every image of every category in one two-column RecyclerView. On create it applies the
 * theme, binds views and listeners, then starts GetAllCategory when online or shows the try-again
 * views when not. GetAllCategory shows a shared progress dialog, fetches the text on a background
 * thread, and hands it back on the UI thread to prepareData, which flattens the images and
 * rebuilds the adapter. Drawer rows and popup items open other screens, or change the selected
 * name and feed URL and fetch again. The static context and dialog fields are shared by the static
 * dialog helpers, so context must be set before any fetch starts.
 */
package com.ralviren.kajol.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralviren.kajol.R;
import com.ralviren.kajol.adapter.CategoryAdapter;
import com.ralviren.kajol.adapter.RecycleViewAdapter;
import com.ralviren.kajol.classes.Application;
import com.ralviren.kajol.classes.Constant;
import com.ralviren.kajol.classes.HttpLoader;
import com.ralviren.kajol.classes.ProgressHUD;
import com.ralviren.kajol.database.DbHelper;
import com.ralviren.kajol.notification.AlarmReceiver;
import com.ralviren.kajol.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    DrawerLayout drawerLayout;
    ImageButton btnMenu;
    Button btnTryAgain;
    ImageView btnFav;
    TextView txtNoInternet, txtAppName;

    AdView adView;
    AdRequest adRequest;
    DbHelper dbHelper;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable, so a second
     * press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    CategoryAdapter categoryAdapter;
    GridView gridOfFrameCategory;

    /**
     * Filled by prepareData; arrOfCategory holds one name per feed entry, while arrOfImages holds
     * the images of all entries in feed order and is the list given to the RecyclerView.
     */
    ArrayList<String> arrOfCategory;
    ArrayList<HashMap<String, String>> arrOfImages;
    JSONArray jsonArrayOfImage;
    /**
     * Static, so they are shared by every instance of this class; context points at the most
     * recently created activity, and the dialog helpers use it to build the progress dialog.
     */
    static Context context;
    static ProgressHUD pDialog;
    /**
     * Guards the shared dialog so overlapping fetches show only one; it is true exactly while a
     * dialog has been requested and not yet dismissed.
     */
    static Boolean dialogFlag = false;

    RecyclerView recyclerView;
    GridLayoutManager mLayoutManager;
    RecycleViewAdapter recycleViewAdapter;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout uses the chosen style.
        setThemeHere();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().hide();

        // Must be assigned before initDefine, which reads it for the menu button tint.
        context = this;
        initDefine();
        initAction();

        dbHelper = new DbHelper(context);

        if (Utils.isOnline(context)) {
            new GetAllCategory().execute();
        } else {
            // Snackbar takes a custom duration in milliseconds here, so the message stays for 1.5
            // seconds.
            Snackbar.make(btnTryAgain, "No Internet Connection", 1500).show();
            btnTryAgain.setVisibility(View.VISIBLE);
            txtNoInternet.setVisibility(View.VISIBLE);
        }

        //setting alarm manager for notification here
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to false, so the alarm is set on the first launch only; after that the
        // flag stays true until the app's preferences are cleared. commit writes it synchronously
        // before onCreate continues.
        if (!mPrefs.getBoolean("firstTime", false)) {
            setAlarm(this);
            // run your one time code
            SharedPreferences.Editor mEditor = mPrefs.edit();
            mEditor.putBoolean("firstTime", true);
            mEditor.commit();
        }

    }

    /**
     * Maps Constant.sTheme to a style: 0, 1 and 2 pick the three styles, and any other value falls
     * back to the first one.
     */
    public void setThemeHere() {
        switch (Constant.sTheme) {
            case 0:
                setTheme(R.style.FirstTheme);
                break;
            case 1:
                setTheme(R.style.SecondTheme);
                break;
            case 2:
                setTheme(R.style.Thirdheme);
                break;
            default:
                setTheme(R.style.FirstTheme);
                break;
        }
    }

    /**
     * Schedules a single exact wake-up alarm for 19:00:00 today that broadcasts to AlarmReceiver.
     * Hour, minute and second are reset but milliseconds keep their current value. If it is
     * already past 19:00, the time is in the past and AlarmManager fires it straight away. It is a
     * one-shot alarm, not a repeating one.
     */
    public static void setAlarm(Context context) {


        // Set the alarm to start at approximately 7:00 p.m.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 00);

        Intent mNotification = new Intent(context, AlarmReceiver.class);
        // Request code 0 and flags 0 with the same receiver intent map to the same PendingIntent,
        // so a later call replaces the alarm instead of adding one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, mNotification, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
    }

    public void visibleTryAgain() {
        btnTryAgain.setVisibility(View.VISIBLE);
        txtNoInternet.setVisibility(View.VISIBLE);
    }

    public void initDefine() {
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_container);
        btnMenu = (ImageButton) findViewById(R.id.btnMenu);
        btnMenu.setColorFilter(context.getResources().getColor(R.color.white));
        btnFav = (ImageView) findViewById(R.id.btnFav);
        btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
        txtNoInternet = (TextView) findViewById(R.id.txtNoInternet);
        txtAppName = (TextView) findViewById(R.id.txtAppName);
        txtAppName.setText(Constant.LAST_SELECTED_APP);
        gridOfFrameCategory = (GridView) findViewById(R.id.gridOfFrameCategory);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // These three list views and the item lists read in onItemClick come from BaseActivity;
        // all three send taps to this activity's onItemClick.
        left_drawer_list_view.setOnItemClickListener(this);
        list_of_communication.setOnItemClickListener(this);
        list_of_actress.setOnItemClickListener(this);
    }


    public void initAction() {

        //click on menu button to open the menu
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        //click on favourite button to open the favourite page
        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The favourites screen opens only when the database holds at least one favourite;
                // otherwise a toast is shown and nothing is opened.
                if (dbHelper.getAllFavourite().size() > 0) {
                    Intent intent = new Intent(context, FavouriteActivity.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "No Wallpaper Added To Favourite", Toast.LENGTH_SHORT).show();
                }

            }
        });

        //click on tryagain button if net is not available
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickBtnTryAgain();
            }
        });


    }

    /**
     * Checks the connection again: when online it hides the error views and fetches; when offline
     * it hides the category grid and shows the error views and a 1.5 second snackbar.
     */
    public void OnClickBtnTryAgain() {
        if (Utils.isOnline(context)) {
            btnTryAgain.setVisibility(View.GONE);
            txtNoInternet.setVisibility(View.GONE);
            gridOfFrameCategory.setVisibility(View.VISIBLE);
            new GetAllCategory().execute();
        } else {
            gridOfFrameCategory.setVisibility(View.GONE);
            btnTryAgain.setVisibility(View.VISIBLE);
            txtNoInternet.setVisibility(View.VISIBLE);
            Snackbar.make(btnTryAgain, "No Internet Connection", 1500).show();
        }
    }

    public void onClickMore(View view) {

        PopupMenu popup = new PopupMenu(this, view);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.popmenu, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks every tap as handled, including ids that match no case.
                switch (item.getItemId()) {
                    case R.id.share_app:
                        ShareAppLink();
                        break;
                    case R.id.rate_us:
                        RateUs();
                        break;
                    case R.id.more_app:
                        MoreApp();
                        break;
                    case R.id.exit:
                        popup.dismiss();
                        finish();
                        break;
                }
                return true;
            }
        });
        //displaying the popup
        popup.show();


    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }


    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // The exit path: a second press while the flag is still set hands control to the
            // default back handling, which finishes the activity.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }


    /**
     * No-op; it only satisfies View.OnClickListener, since each button gets its own listener in
     * initAction.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Dismisses the bottom sheet and refetches from whatever GET_ALL_FRAME currently holds, set
     * earlier by onItemClick; when offline it shows the error views for one second.
     */
    public void onClickOpenInApp(View view) {
        txtAppName.setText(Constant.LAST_SELECTED_APP);
        mBottomSheetDialog.dismiss();
        if (Utils.isOnline(context)) {
            Utils.initFullAdd(context);
            new GetAllCategory().execute();
        } else {
            Snackbar.make(btnTryAgain, "No Internet Connection", 1000).show();
            btnTryAgain.setVisibility(View.VISIBLE);
            txtNoInternet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the title and the feed URL to the app's own name and base feed, so the next fetch
     * loads the home content rather than a previously selected entry.
     */
    public void onClickHome() {
        Constant.LAST_SELECTED_APP = context.getResources().getString(R.string.app_name);
        txtAppName.setText(Constant.LAST_SELECTED_APP);
        Constant.GET_ALL_FRAME = Application.MAIN_URL +Constant.GET_ALL_FRAME_ORIGINAL;
        if (Utils.isOnline(context)) {
            new GetAllCategory().execute();
        } else {
            Snackbar.make(btnTryAgain, "No Internet Connection", 1000).show();
            btnTryAgain.setVisibility(View.VISIBLE);
            txtNoInternet.setVisibility(View.VISIBLE);
        }
    }

    public void onClickOpenInPlayTStore(View view) {
        mBottomSheetDialog.dismiss();
        // Store id built from the selected name, lowercased with spaces removed. For example, "My
        // App" gives "com.ralviren.myapp".
        String path = "com.ralviren." + Constant.LAST_SELECTED_APP.replace(" ", "").toLowerCase();
        try {
            // The store scheme is tried first; when no installed app handles it,
            // ActivityNotFoundException is caught and the same id is opened as a web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + path)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + path)));
        }
    }

    /**
     * Flattens the feed: each element adds its cate_name, then one map per item of its data array,
     * keeping only the id, like, view and image fields. optString gives an empty string for a
     * missing field. If an element has no data array, its name has already been added but its
     * images are skipped and the loop goes on. Ends by rebuilding the grid.
     */
    public void prepareData(JSONArray array) {
        arrOfCategory = new ArrayList<>();
        arrOfImages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                arrOfCategory.add(jsonObject.optString("cate_name"));
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject imageObject = jsonArray.getJSONObject(j);
                    HashMap<String, String> map = new HashMap<>();
                    map.put(Constant.W_ID, imageObject.optString(Constant.W_ID));
                    map.put(Constant.LIKE, imageObject.optString(Constant.LIKE));
                    map.put(Constant.VIEW, imageObject.optString(Constant.VIEW));
                    map.put(Constant.IMAGE, imageObject.optString(Constant.IMAGE));
                    arrOfImages.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setGridViewAdapter();
    }

    /**
     * Builds a new layout manager and adapter on every call, so each fetch replaces the whole
     * list.
     */
    public void setGridViewAdapter() {

        mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recycleViewAdapter = new RecycleViewAdapter(arrOfImages, context);
        recyclerView.setAdapter(recycleViewAdapter);

        // ad rows span the full width of the grid
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                switch (getType(pos)) {
                    case 1:
                        return 2;
                    default:
                        return 1;

                }
            }
        });
    }

    /**
     * Uses 1-based positions: returns 1 when pos + 1 is a multiple of Constant.AD_SPACE and 2
     * otherwise, which the span lookup maps to 2 columns and 1 column. For example, with an
     * AD_SPACE of 5, positions 4, 9 and 14 give type 1.
     */
    public int getType(int pos) {
        p = pos + 1;
        if (p % Constant.AD_SPACE == 0 && p != 0) {
            p = 1;
            return p;
        } else {
            p = 2;
            return p;
        }
    }

    int p = 2;


    /**
     * The ad view is made visible only in onAdLoaded, so a failed load leaves it at the visibility
     * set by the layout.
     */
    public void loadBannerAd() {
        adView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts with response as an empty string, so a request that throws leaves it empty and
     * onPostExecute treats that as no data.
     */
    private class GetAllCategory extends AsyncTask<Void, Void, Void> {
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            System.out.println("Location task is call");
            HttpLoader loader = new HttpLoader();
            try {
                // Runs off the main thread; the result is only read in onPostExecute on the UI
                // thread.
                response = loader.loadDataByGet(Constant.GET_ALL_FRAME);
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A non-empty response is parsed as a top-level JSON array; if parsing fails the error
            // is only logged and the try-again views are left as they are.
            if (!(response == null || response.length() <= 0)) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    prepareData(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(e.toString());
                }
            }
            // Only an empty or null response brings up the try-again views.
            if (response == null || response.equals("")) {
                visibleTryAgain();
            }
            // The dialog is always dismissed here, whether the fetch succeeded or not.
            dismissProgressDialog();
        }
    }

    /**
     * Shows the loading dialog unless one is already up, so several fetches started close together
     * share one dialog.
     */
    private static void showProgressDialog() {

        if (!dialogFlag) {
            dialogFlag = true;
            pDialog = ProgressHUD.show(context, "Loading...",
                    true, false, null);
        }

    }

    /**
     * Dismisses only when the flag is set, and clears the flag even if the dialog was not showing,
     * so the next fetch can show a new one.
     */
    private static void dismissProgressDialog() {

        if (dialogFlag) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                pDialog.cancel();
            }
            dialogFlag = false;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer is closed first, whichever list was tapped.
        drawerLayout.closeDrawer(Gravity.START);

        // Each branch dispatches on the label at the tapped position in the list backing that
        // view; labels that match no case do nothing besides closing the drawer.
        if (parent == left_drawer_list_view) {
            if (arrDrawerItem.get(position) == "Home") {
                onClickHome();
            } else if (arrDrawerItem.get(position) == "My Creations") {
                startActivity(new Intent(MainActivity.this, MyCreationActivity.class));
            } else if (arrDrawerItem.get(position) == "Information") {
                if (Utils.isOnline(context)) {
                    startActivity(new Intent(context, InfoActivity.class));
                } else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            } else if (arrDrawerItem.get(position) == "News") {
                if (Utils.isOnline(context)) {
                    startActivity(new Intent(context, NewsActivity.class));
                } else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            } else if (arrDrawerItem.get(position) == "Apps Category") {
                if (Utils.isOnline(context)) {
                    startActivity(new Intent(context, WallpaperCategoryActivity.class));
                } else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (parent == list_of_communication) {
            if (arrDrawerItemC.get(position) == "Contact Us") {
                ContactUs();
            } else if (arrDrawerItemC.get(position) == "Rate This App") {
                RateUs();
            } else if (arrDrawerItemC.get(position) == "Share This App") {
                ShareAppLink();
            } else if (arrDrawerItemC.get(position) == "More App") {
                MoreApp();
            } else if (arrDrawerItemC.get(position) == "Privacy Policy") {
                if (Utils.isOnline(context)) {
                    startActivity(new Intent(context, PrivacyActivity.class));
                } else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (parent == list_of_actress) {
            // Selecting an entry stores its name as the title and builds the feed URL from the
            // base URL and that entry's path, which the next GetAllCategory run will fetch.
            Constant.LAST_SELECTED_APP = arrDrawerItemMA.get(position);
            Constant.GET_ALL_FRAME = Application.MAIN_URL + arrDrawerUrlMA.get(position);
            onClickApp();
        }
    }
}
