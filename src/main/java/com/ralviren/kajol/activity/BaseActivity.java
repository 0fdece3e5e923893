/*
 * Base activity that wraps each subclass layout in a shared navigation drawer and fills three
 * drawer lists from fixed, index-paired label, icon and path lists. Each list is bound to its
 * adapter and then sized to the full height of its rows. It also offers helpers that start outside
 * activities: store pages, a share chooser and a mail compose screen. Theme clicks pass a theme
 * index of 0 to 2 to Utils.changeToTheme.
 */
package com.ralviren.kajol.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.kajol.R;
import com.ralviren.kajol.utils.Utils;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Root drawer inflated from activity_base; the subclass layout lives inside its
     * activity_content frame.
     */
    DrawerLayout fullView;
    BottomSheetDialog mBottomSheetDialog;
    ListView  left_drawer_list_view,list_of_communication,list_of_actress;
    /**
     * Set in setContentView before any adapter is built, because every adapter's getView inflates
     * rows through it.
     */
    Context context;
    ImageView nav_Header;
    /**
     * Label lists; each is read by index alongside the same-suffixed icon list, so each pair must
     * keep the same length and order.
     */
    ArrayList<String> arrDrawerItem,arrDrawerItemC,arrDrawerItemMA,arrDrawerUrlMA;
    ArrayList<Integer> arrDrawerImg,arrDrawerImgC,arrDrawerImgMA;
    MenuAdapter menuAdapter;
    MoreActressAdapter moreActressAdapter;

    CommunicationAdapter communicationAdapter;



    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent because it becomes the window content itself in
        // super.setContentView below.
        fullView = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
        FrameLayout activityContainer = (FrameLayout) fullView.findViewById(R.id.activity_content);
        // attachToRoot is true, so the subclass views are added straight into the frame and can be
        // found later with findViewById on this activity.
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        super.setContentView(fullView);
        // Must come before initDefine_base, since measuring the lists calls getView, which needs
        // context.
        context = this;

        initDefine_base();
    }

    /**
     * Each adapter is set before its list is measured, because setListViewHeightBasedOnItems reads
     * the list's current adapter and does nothing if there is none.
     */
    public void initDefine_base() {

        left_drawer_list_view = (ListView) findViewById(R.id.left_drawer_list_view);
        list_of_communication = (ListView) findViewById(R.id.list_of_communication);
        list_of_actress = (ListView) findViewById(R.id.list_of_actress);

        nav_Header = (ImageView) findViewById(R.id.nav_Header);

        setListViewAdapter();
        setListViewHeightBasedOnItems(left_drawer_list_view);

        setCommunicationListAdapter();
        setListViewHeightBasedOnItems(list_of_communication);

        setActressListAdapter();
        setListViewHeightBasedOnItems(list_of_actress);

    }

    /**
     * Builds five labels and five icons; position 0 pairs the first label with the first icon, and
     * so on.
     */
    public void setListViewAdapter(){
        arrDrawerItem = new ArrayList<String>();
        arrDrawerItem.add("Home");
        arrDrawerItem.add("My Creations");
        arrDrawerItem.add("Information");
        arrDrawerItem.add("News");
        arrDrawerItem.add("Apps Category");



        arrDrawerImg = new ArrayList<Integer>();
        arrDrawerImg.add(R.drawable.ic_home_white_24dp);
        arrDrawerImg.add(R.drawable.outline_image_white_24);
        arrDrawerImg.add(R.drawable.outline_info_white_24);
        arrDrawerImg.add(R.drawable.baseline_list_alt_white_24);
        arrDrawerImg.add(R.drawable.baseline_view_list_white_24);



        menuAdapter = new MenuAdapter(arrDrawerItem,arrDrawerImg);
        left_drawer_list_view.setAdapter(menuAdapter);

    }

    public void setCommunicationListAdapter(){
        arrDrawerItemC = new ArrayList<String>();
        arrDrawerItemC.add("Contact Us");
        arrDrawerItemC.add("Share This App");
        arrDrawerItemC.add("More App");
        arrDrawerItemC.add("Rate This App");
        arrDrawerItemC.add("Privacy Policy");



        arrDrawerImgC = new ArrayList<Integer>();
        arrDrawerImgC.add(R.drawable.ic_contact_phone_white_24dp);
        arrDrawerImgC.add(R.drawable.ic_share_white_24dp);
        arrDrawerImgC.add(R.drawable.ic_apps_white_24dp);
        arrDrawerImgC.add(R.drawable.ic_star_white_24dp);
        arrDrawerImgC.add(R.drawable.baseline_lock_white_24);



        communicationAdapter = new CommunicationAdapter(arrDrawerItemC,arrDrawerImgC);
        list_of_communication.setAdapter(communicationAdapter);

    }

    /**
     * Builds three index-paired lists of ten: display names, request paths and icons, where every
     * icon is the same drawable.
     */
    public void setActressListAdapter(){
        arrDrawerItemMA = new ArrayList<String>();
        arrDrawerItemMA.add("Madhuri Dixit");
        arrDrawerItemMA.add("Kriti Sanon");
        arrDrawerItemMA.add("Nargis Fakhri");
        arrDrawerItemMA.add("Disha Patani");
        arrDrawerItemMA.add("Parineeti Chopra");
        arrDrawerItemMA.add("Priyanka Chopra");
        arrDrawerItemMA.add("Jacqueline");
        arrDrawerItemMA.add("Sunny Leone");
        arrDrawerItemMA.add("Kareena Kapoor");
        arrDrawerItemMA.add("Anushka Sharma");

        //url
        arrDrawerUrlMA = new ArrayList<String>();
        arrDrawerUrlMA.add("get_wallpapers_by_id/114");
        arrDrawerUrlMA.add("get_wallpapers_by_id/115");
        arrDrawerUrlMA.add("get_wallpapers_by_id/116");
        arrDrawerUrlMA.add("get_wallpapers_by_id/117");
        arrDrawerUrlMA.add("get_wallpapers_by_id/120");
        arrDrawerUrlMA.add("get_wallpapers_by_id/79");
        arrDrawerUrlMA.add("get_wallpapers_by_id/77");
        arrDrawerUrlMA.add("get_wallpapers_by_id/85");
        arrDrawerUrlMA.add("get_wallpapers_by_id/88");
        arrDrawerUrlMA.add("get_wallpapers_by_id/89");

        arrDrawerImgMA = new ArrayList<Integer>();
        arrDrawerImgMA.add(R.drawable.ic_exit_to_app_white_24dp);
        arrDrawerImgMA.add(R.drawable.ic_exit_to_app_white_24dp);
        arrDrawerImgMA.add(R.drawable.ic_exit_to_app_white_24dp);
        arrDrawerImgMA.add(R.drawable.ic_exit_to_app_white_24dp);
        arrDrawerImgMA.add(R.drawable.ic_exit_to_app_white_24dp);
        arrDrawerImgMA.add(R.drawable.ic_exit_to_app_white_24dp);
        arrDrawerImgMA.add(R.drawable.ic_exit_to_app_white_24dp);
        arrDrawerImgMA.add(R.drawable.ic_exit_to_app_white_24dp);
        arrDrawerImgMA.add(R.drawable.ic_exit_to_app_white_24dp);
        arrDrawerImgMA.add(R.drawable.ic_exit_to_app_white_24dp);



        moreActressAdapter = new MoreActressAdapter(arrDrawerItemMA,arrDrawerImgMA,arrDrawerUrlMA);
        list_of_actress.setAdapter(moreActressAdapter);

    }

    /**
     * Lists the main drawer entries; the constructor stores its arguments back into the activity
     * fields, and every method then reads those fields.
     */
    class MenuAdapter extends BaseAdapter {

        public MenuAdapter(ArrayList<String> arrDrawerItem,
                                    ArrayList<Integer> arrDrawerImg) {
            BaseActivity.this.arrDrawerItem = arrDrawerItem;
            BaseActivity.this.arrDrawerImg = arrDrawerImg;
        }

        @Override
        public int getCount() {
            // The row count comes from the label list, so the icon list must be at least this long
            // or getView fails on the icon lookup.
            return arrDrawerItem.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the label.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, so each call
            // returns a fresh view; the height measuring below depends on getting a standalone
            // view.
            LayoutInflater vi = LayoutInflater.from(context);
            convertView = vi.inflate(R.layout.row_of_drawer_item, null);
            ImageView img = (ImageView) convertView.findViewById(R.id.imgItem);
            TextView txt = (TextView) convertView.findViewById(R.id.txtItem);
            img.setImageResource(arrDrawerImg.get(position));
            txt.setText(arrDrawerItem.get(position));
            // The icon is tinted with menu_icon and the text set to black, whatever the current
            // theme.
            img.setColorFilter(context.getResources().getColor(R.color.menu_icon));
            txt.setTextColor(context.getResources().getColor(R.color.black));
            return convertView;
        }

    }

    /**
     * Same row building as MenuAdapter, but it reads the communication lists.
     */
    class CommunicationAdapter extends BaseAdapter {

        public CommunicationAdapter(ArrayList<String> arrDrawerItem,
                           ArrayList<Integer> arrDrawerImg) {
            BaseActivity.this.arrDrawerItemC = arrDrawerItem;
            BaseActivity.this.arrDrawerImgC = arrDrawerImg;
        }

        @Override
        public int getCount() {
            return arrDrawerItemC.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = LayoutInflater.from(context);
            convertView = vi.inflate(R.layout.row_of_drawer_item, null);
            ImageView img = (ImageView) convertView.findViewById(R.id.imgItem);
            TextView txt = (TextView) convertView.findViewById(R.id.txtItem);
            img.setImageResource(arrDrawerImgC.get(position));
            txt.setText(arrDrawerItemC.get(position));
            img.setColorFilter(context.getResources().getColor(R.color.menu_icon));
            txt.setTextColor(context.getResources().getColor(R.color.black));
            return convertView;
        }

    }

    /**
     * Same row building again, over the ten-entry lists; the path list is stored but not read by
     * any method here.
     */
    class MoreActressAdapter extends BaseAdapter {

        public MoreActressAdapter(ArrayList<String> arrDrawerItem,
                           ArrayList<Integer> arrDrawerImg,ArrayList<String> arrDrawerUrl) {
            BaseActivity.this.arrDrawerItemMA = arrDrawerItem;
            BaseActivity.this.arrDrawerImgMA = arrDrawerImg;
            BaseActivity.this.arrDrawerUrlMA = arrDrawerUrl;
        }

        @Override
        public int getCount() {
            return arrDrawerItemMA.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = LayoutInflater.from(context);
            convertView = vi.inflate(R.layout.row_of_drawer_item, null);
            ImageView img = (ImageView) convertView.findViewById(R.id.imgItem);
            TextView txt = (TextView) convertView.findViewById(R.id.txtItem);
            img.setImageResource(arrDrawerImgMA.get(position));
            txt.setText(arrDrawerItemMA.get(position));
            img.setColorFilter(context.getResources().getColor(R.color.menu_icon));
            txt.setTextColor(context.getResources().getColor(R.color.black));
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        // View ids other than the two theme buttons fall through with no effect.
        switch (v.getId()) {
            case R.id.theme2:
                // theme2 maps to index 1 and theme3 to index 2; index 0 is only reached through
                // onClickTheme1.
                Utils.changeToTheme(this, 1);
                break;
            case R.id.theme3:
                Utils.changeToTheme(this, 2);
                break;
        }
    }

    public void onClickTheme1(View view){
        Utils.changeToTheme(this, 0);
    }

    public void onClickTheme2(View view){
        Utils.changeToTheme(this, 1);
    }

    public void onClickTheme3(View view){
        Utils.changeToTheme(this, 2);
    }

    public  void onClickApp(){
        // A new dialog is created on each call, replacing the reference to any earlier one.
        mBottomSheetDialog=new BottomSheetDialog(BaseActivity.this);
        View sheetView=getLayoutInflater().inflate(R.layout.bottom_sheet_dialog,null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

    }
    public void   MoreApp(){
        String devId="Example+Developer";
        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id="+devId);
        // Opens the developer page with a view intent; nothing catches the case where no app can
        // handle it.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void RateUs(){
        String rateApp=getPackageName();
        try {
            // Tries the store app's market scheme first; if no app handles it, startActivity
            // throws ActivityNotFoundException and the https page for the same package id opens
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + rateApp)));
        } catch (ActivityNotFoundException ane) {

            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + rateApp)));
        }
    }

    public  void ShareAppLink(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sendIntent.setType("text/plain");
        // The chooser title and the subject both come from app_name, and the shared text is the
        // store link built from this package name.
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));
    }

    public  void ContactUs(){
        // Targeted at one fixed package by setPackage, so no other mail app is offered, and an
        // ActivityNotFoundException from startActivity is not caught here.
        Intent sendContact = new Intent(android.content.Intent.ACTION_SEND);
        sendContact.setType("image/jpeg");
        String emailList[] = {"support@developer.example"};
        sendContact.putExtra(android.content.Intent.EXTRA_EMAIL, emailList);
        sendContact.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sendContact.putExtra(android.content.Intent.EXTRA_TEXT, "");
        sendContact.putExtra(android.content.Intent.EXTRA_STREAM, "");
        sendContact.setPackage("com.google.android.gm");
        startActivity(sendContact);

    }

    /**
     * Sets the list's height to the sum of its rows so that it shows every row without scrolling
     * by itself; returns false and changes nothing when no adapter is set.
     */
    public boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter(); //get listAdapter
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount(); //get number of items
            int totalItemsHeight = 0; //list items height

            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);

                // Measure specs of 0 mean UNSPECIFIED, so each row reports its natural height
                // regardless of the list's width.
                item.measure(0, 0); //calculate height of item
                totalItemsHeight += item.getMeasuredHeight();
            }

            // There is one divider between each pair of rows; for example, five 48 px rows with a
            // 2 px divider give 240 + 4 × 2 = 248 px.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1); //calculate divider height

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;

            // The new params only take effect on the next layout pass, which requestLayout
            // triggers.
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }
    }


}
