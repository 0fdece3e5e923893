/*
 * Shows the user's saved favourite images in a two-column grid read from the local database,
 * switching to an empty-state layout when none are stored, and loads a banner ad. onCreate binds
 * views, wires the back button, creates the DbHelper, then loads the ad and fills the grid;
 * onResume fills it again. A retry path checks connectivity and runs an AsyncTask that downloads a
 * JSON category list under a progress dialog, collects the category names, and then refills the
 * same grid from the database. The dialog and its flag are static shared state, so show and
 * dismiss work without an activity instance.
 */
package com.ralviren.kajol.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralviren.kajol.R;
import com.ralviren.kajol.adapter.CategoryAdapter;
import com.ralviren.kajol.adapter.RecycleViewForFavAdapter;
import com.ralviren.kajol.classes.Constant;
import com.ralviren.kajol.classes.HttpLoader;
import com.ralviren.kajol.classes.ProgressHUD;
import com.ralviren.kajol.database.DbHelper;
import com.ralviren.kajol.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FavouriteActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton btnBack;
    DrawerLayout drawerLayout;
    RecyclerView recyclerView;

    CategoryAdapter categoryAdapter;
    RecycleViewForFavAdapter recycleViewAdapter;
    JSONArray jsonArrayOfImage;
    AdView adView;
    Button btnTryAgain;
    ImageView btnFav;
    DbHelper dbHelper;
    ArrayList<HashMap<String, String>> arrOfImages;
    ArrayList<String> arrOfCategory;

    AdRequest adRequest;
    RelativeLayout rltNoImage;

    /**
     * Set in onCreate and read by the static dialog helpers, which have no instance of their own.
     */
    static Context context;
    GridView gridOfFrameCategory;

    static ProgressHUD pDialog;
    /**
     * True while a dialog counts as open; showProgressDialog sets it and dismissProgressDialog
     * clears it.
     */
    static Boolean dialogFlag = false;

    TextView txtNoInternet;

    @Override

    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any view is inflated, lets Calligraphy apply its
        // custom fonts to this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        getSupportActionBar().hide();

        // Must be assigned before initDefine, which reads context to get the white colour
        // resource.
        context = this;
        initDefine();
        initAction();
        // The helper must exist before setGridViewAdapter, which queries it for favourites.
        dbHelper = new DbHelper(context);
        loadBannerAd();
        setGridViewAdapter();
        Utils.onClickFavActivity(context);
    }


    public void visibleTryAgain(){
        btnTryAgain.setVisibility(View.VISIBLE);
        txtNoInternet.setVisibility(View.VISIBLE);
    }


    public void initDefine(){
        btnBack = findViewById(R.id.btnBack);
        btnTryAgain = findViewById(R.id.btnTryAgain);
        txtNoInternet = findViewById(R.id.txtNoInternet);

        btnBack.setColorFilter(context.getResources().getColor(R.color.white));

        gridOfFrameCategory = findViewById(R.id.gridOfFrameCategory);
        recyclerView = findViewById(R.id.recyclerView);
        rltNoImage = findViewById(R.id.rltNoImage);

    }


    @Override
    protected void onResume() {
        // Reloads favourites on every resume so changes made in other screens appear on return; on
        // first launch the grid is therefore built twice.
        setGridViewAdapter();
        super.onResume();
    }


    public void initAction(){

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * When online, it hides the retry UI, reloads the ad and starts the fetch; when offline, it
     * keeps the retry UI visible and shows a 1500 ms snackbar.
     */
    public void OnClickBtnTryAgain(){
        if(Utils.isOnline(context)){
            btnTryAgain.setVisibility(View.GONE);
            txtNoInternet.setVisibility(View.GONE);
            gridOfFrameCategory.setVisibility(View.VISIBLE);
            loadBannerAd();
            new GetAllCategory().execute();
        }
        else {
            gridOfFrameCategory.setVisibility(View.GONE);
            btnTryAgain.setVisibility(View.VISIBLE);
            txtNoInternet.setVisibility(View.VISIBLE);
            Snackbar.make(btnTryAgain,"No Internet Connection",1500).show();
        }

    }

    public void openDrawer(){
        drawerLayout.openDrawer(GravityCompat.START);
    }
    private class GetAllCategory extends AsyncTask<Void, Void, Void> {
        /**
         * Starts empty, so if the download throws it stays empty and onPostExecute shows the retry
         * UI.
         */
        String response = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            System.out.println("Location task is call");

            HttpLoader httpLoading = new HttpLoader();
            try {
                response = httpLoading.loadDataByGet(Constant.GET_ALL_FRAME);


            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Parsing runs only for a non-empty body; a malformed body is printed and the grid is
            // not refreshed.
            if (response != null && response.length() > 0) {

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    prepareData(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(e.toString());
                }

            }

            if(response.equals("")){
                visibleTryAgain();
            }
            // Reached in every outcome, so the dialog opened in onPreExecute is always released.
            dismissProgressDialog();

        }
    }

    /**
     * Each element's cate_name is added before its data array is read, so a missing array still
     * keeps the name. For example, [{"cate_name":"A","data":[]},{"cate_name":"B"}] gives the names
     * A and B, and the second element's JSONException is printed.
     */
    public void prepareData(JSONArray jsonArray) {


        arrOfCategory =new ArrayList<>();
        arrOfImages=new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject jsonCategory = jsonArray.getJSONObject(i);
                arrOfCategory.add(jsonCategory.optString("cate_name"));
                JSONArray jsonArray1 = jsonCategory.getJSONArray("data");

                for (int j = 0; j < jsonArray1.length(); j++) {
                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        setGridViewAdapter();
    }

    public void setGridViewAdapter(){
        // Replaces whatever prepareData stored with the current database contents.
        arrOfImages=dbHelper.getAllFavourite();

        GridLayoutManager gridLayoutManager =new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // An empty result shows rltNoImage and hides the list; any earlier adapter stays attached
        // but hidden.
        if (arrOfImages.size()>0) {
            recycleViewAdapter = new RecycleViewForFavAdapter(arrOfImages, context);
            recyclerView.setAdapter(recycleViewAdapter);
            rltNoImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else{
            rltNoImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    public void loadBannerAd() {

        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The view stays hidden until an ad actually loads.
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();

                adView.setVisibility(View.VISIBLE);

            }
        });

    }

    @Override
    public void onClick(View view) {

    }


    private static void showProgressDialog() {
        // Only the first call creates a dialog; later calls do nothing until dismissProgressDialog
        // clears the flag.
        if (!dialogFlag) {
            dialogFlag = true;
            pDialog = ProgressHUD.show(context, "Loading...", true, false, null);
        }
    }

    private static void dismissProgressDialog() {
        if (dialogFlag) {
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                    pDialog.cancel();
                }
            }
            // The flag is cleared even when the dialog was null or already hidden, so the next
            // show call creates a fresh one.
            dialogFlag = false;
        }
    }
}
