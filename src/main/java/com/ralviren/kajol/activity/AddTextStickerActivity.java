/*
 * Lets the user type text, style it with alignment, a color palette, bundled .ttf fonts and a size
 * slider, then turns the styled text into a sticker image. onCreate binds views and listeners,
 * loads font names from assets and colors from resources, and opens on the color panel. The tool
 * buttons switch which of three bottom panels (colors, fonts, size slider) is visible and
 * highlight the active tool. Pressing Done snapshots the edit field's drawing cache, crops
 * transparent margins with trim, adds the result to EditImageActivity's static sticker view and
 * finishes with result code Constant.TEXT. A banner ad loads alongside.
 */
package com.ralviren.kajol.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralviren.kajol.R;
import com.ralviren.kajol.classes.AutoResizeEditText;
import com.ralviren.kajol.classes.Button_Animation;
import com.ralviren.kajol.classes.Constant;
import com.ralviren.kajol.utils.Utils;
import com.xiaopo.flying.sticker.DrawableSticker;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own click and seek-bar listener, so onClick tells buttons apart by comparing the
 * clicked view with each field.
 */
public class AddTextStickerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    ImageView btnBackAddTextSticker, btnTextSize, imgColorIndicator;

    ImageView btnLeft, btnCenter, btnRight, btnColor, btnFont;

    Button btnDoneText;

    AutoResizeEditText edtText;

    RecyclerView recycleFont, recycleColor;

    /**
     * Palette read from R.array.colors; each index matches a color adapter position, so it must be
     * loaded before the color list is bound.
     */
    int colors[];

    AssetManager assetManager;

    /**
     * File names of the .ttf fonts found in the assets Font folder; the font adapter prefixes each
     * with "Font/" to load the typeface.
     */
    ArrayList<String> items;

    SeekBar seekBarTextSize;

    AdView adView;
    AdRequest adRequest;

    /**
     * Built in openLoader and dismissed in getBitmap just before the activity finishes.
     */
    SweetAlertDialog pDialog;

    /**
     * Set when Done starts building the sticker and not cleared anywhere here, so any later Done
     * tap only shows a Please Wait toast.
     */
    boolean isClickDone = false;

    Context context;

    RelativeLayout rltColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text_sticker);
        context = this;
        getSupportActionBar().hide();

        // Views must be bound before initAction registers listeners on them, and fillArrayList
        // must run before the font panel is opened.
        initDefine();
        initAction();
        fillArrayList();
        loadBannerAd();
        // pDialog has to exist before any Done tap, because getBitmap dismisses it.
        openLoader();

        colors = getResources().getIntArray(R.array.colors);
        // Runs after colors is assigned, since the color adapter reads colors.length and
        // colors[position]; the color panel is the one shown first.
        setRecycleColor();

        Utils.onClickText(context);


    }

    public void initDefine()
    {
        btnBackAddTextSticker = (ImageView)findViewById(R.id.btnBackAddTextSticker);

        btnLeft = (ImageView)findViewById(R.id.btnLeft);
        btnCenter = (ImageView)findViewById(R.id.btnCenter);
        btnRight = (ImageView)findViewById(R.id.btnRight);

        btnColor = (ImageView)findViewById(R.id.btnColor);
        btnFont = (ImageView)findViewById(R.id.btnFont);
        btnDoneText = (Button)findViewById(R.id.btnDoneText);
        btnTextSize = (ImageView)findViewById(R.id.btnTextSize);

        edtText = (AutoResizeEditText)findViewById(R.id.edtText);

        recycleFont = (RecyclerView)findViewById(R.id.recycleFont);
        recycleColor = (RecyclerView)findViewById(R.id.recycleColor);

        seekBarTextSize = (SeekBar)findViewById(R.id.seekBarTextSize);

        adView = (AdView)findViewById(R.id.adView);

        rltColor = (RelativeLayout)findViewById(R.id.rltColor);
        imgColorIndicator = (ImageView)findViewById(R.id.imgColorIndicator);
        // The indicator starts with a translucent black tint; picking a color later sets its
        // background.
        imgColorIndicator.setColorFilter(context.getResources().getColor(R.color.black_Transparent));
    }

    public void initAction()
    {
        btnBackAddTextSticker.setOnClickListener(this);

        btnLeft.setOnClickListener(this);
        btnCenter.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnColor.setOnClickListener(this);
        btnFont.setOnClickListener(this);

        edtText.setOnClickListener(this);

        btnDoneText.setOnClickListener(this);

        btnTextSize.setOnClickListener(this);

        seekBarTextSize.setOnSeekBarChangeListener(this);
    }

    public void fillArrayList()
    {
        assetManager = context.getAssets();
        items = new ArrayList<>();

        try {
            // Lists the assets Font folder; names are matched by a case-sensitive .ttf suffix. On
            // IOException items stays empty, so the font panel shows no entries.
            String[] files = assetManager.list("Font");


            for(String file : files)
            {
                if(file.endsWith(".ttf")) {
                    items.add(file);
                }
            }
        }
        catch (IOException ex){ex.printStackTrace();}

    }

    @Override
    public void onClick(View v) {
        // Every tool button hides the cursor, marks itself as the active tool and closes the soft
        // keyboard; the alignment buttons change gravity only and open no panel.
        if (v == btnLeft) {
            edtText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            edtText.setCursorVisible(false);
            setViewColor(btnLeft);
            hideKeyboard();
        }else if (v == btnCenter) {
            edtText.setGravity(Gravity.CENTER);
            edtText.setCursorVisible(false);
            setViewColor(btnCenter);
            hideKeyboard();
        }else if (v == btnRight) {
            edtText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            edtText.setCursorVisible(false);
            setViewColor(btnRight);
            hideKeyboard();
        }else if (v == btnColor) {
            setRecycleColor();
            edtText.setCursorVisible(false);
            setViewColor(btnColor);
            hideKeyboard();
        }else if (v == btnFont) {
            setRecycleFont();
            edtText.setCursorVisible(false);
            setViewColor(btnFont);
            hideKeyboard();
        }
        else if (v == btnTextSize) {

            setSeekBar();
            edtText.setCursorVisible(false);
            setViewColor(btnTextSize);
            hideKeyboard();
        }
        else if (v == btnBackAddTextSticker) {
            finish();
        }else if (v == edtText) {
            edtText.setCursorVisible(true);
        }else if (v == btnDoneText) {
            // Guards against building the sticker twice when Done is tapped repeatedly.
            if (isClickDone == false) {
                getBitmap();
            }else
                Toast.makeText(context, "Please Wait", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Gives exactly one of the six tool buttons a yellow tint and the other five white; a view
     * that is none of them changes nothing.
     */
    public void setViewColor(View view)
    {
        if(view == btnLeft)
        {
            btnLeft.setColorFilter(context.getResources().getColor(R.color.yellow));
            btnCenter.setColorFilter(context.getResources().getColor(R.color.white));
            btnRight.setColorFilter(context.getResources().getColor(R.color.white));
            btnColor.setColorFilter(context.getResources().getColor(R.color.white));
            btnFont.setColorFilter(context.getResources().getColor(R.color.white));
            btnTextSize.setColorFilter(context.getResources().getColor(R.color.white));

        }
        else if(view == btnCenter)
        {
            btnLeft.setColorFilter(context.getResources().getColor(R.color.white));
            btnCenter.setColorFilter(context.getResources().getColor(R.color.yellow));
            btnRight.setColorFilter(context.getResources().getColor(R.color.white));
            btnColor.setColorFilter(context.getResources().getColor(R.color.white));
            btnFont.setColorFilter(context.getResources().getColor(R.color.white));
            btnTextSize.setColorFilter(context.getResources().getColor(R.color.white));
        }
        else if(view == btnRight)
        {
            btnLeft.setColorFilter(context.getResources().getColor(R.color.white));
            btnCenter.setColorFilter(context.getResources().getColor(R.color.white));
            btnRight.setColorFilter(context.getResources().getColor(R.color.yellow));
            btnColor.setColorFilter(context.getResources().getColor(R.color.white));
            btnFont.setColorFilter(context.getResources().getColor(R.color.white));
            btnTextSize.setColorFilter(context.getResources().getColor(R.color.white));
        }
        else if(view == btnColor)
        {
            btnLeft.setColorFilter(context.getResources().getColor(R.color.white));
            btnCenter.setColorFilter(context.getResources().getColor(R.color.white));
            btnRight.setColorFilter(context.getResources().getColor(R.color.white));
            btnColor.setColorFilter(context.getResources().getColor(R.color.yellow));
            btnFont.setColorFilter(context.getResources().getColor(R.color.white));
            btnTextSize.setColorFilter(context.getResources().getColor(R.color.white));
        }
        else if(view == btnFont)
        {
            btnLeft.setColorFilter(context.getResources().getColor(R.color.white));
            btnCenter.setColorFilter(context.getResources().getColor(R.color.white));
            btnRight.setColorFilter(context.getResources().getColor(R.color.white));
            btnColor.setColorFilter(context.getResources().getColor(R.color.white));
            btnFont.setColorFilter(context.getResources().getColor(R.color.yellow));
            btnTextSize.setColorFilter(context.getResources().getColor(R.color.white));
        }
        else if(view == btnTextSize)
        {
            btnLeft.setColorFilter(context.getResources().getColor(R.color.white));
            btnCenter.setColorFilter(context.getResources().getColor(R.color.white));
            btnRight.setColorFilter(context.getResources().getColor(R.color.white));
            btnColor.setColorFilter(context.getResources().getColor(R.color.white));
            btnFont.setColorFilter(context.getResources().getColor(R.color.white));
            btnTextSize.setColorFilter(context.getResources().getColor(R.color.yellow));
        }
    }

    public void hideKeyboard()
    {
        // Uses the window token of whichever view currently has focus to close the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows the color panel, hides the other two, and attaches a fresh adapter and horizontal
     * layout manager on each call.
     */
    public void setRecycleColor() {
        rltColor.setVisibility(View.VISIBLE);
        rltColor.bringToFront();
        recycleFont.setVisibility(View.GONE);
        seekBarTextSize.setVisibility(View.GONE);
        RecycleAdapterColor adapter = new RecycleAdapterColor(context);
        recycleColor.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recycleColor.setLayoutManager(linearLayoutManager);

    }

    /**
     * A new font adapter is created on each call, so its selectedPosition restarts at -1 and no
     * font is highlighted when the panel reopens.
     */
    public void setRecycleFont()
    {
        rltColor.setVisibility(View.GONE);
        seekBarTextSize.setVisibility(View.GONE);
        recycleFont.setVisibility(View.VISIBLE);
        recycleFont.bringToFront();
        RecycleAdapterFont adapter = new RecycleAdapterFont(context);
        recycleFont.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recycleFont.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The slider is offset by 20, so its progress maps to a text size of progress + 20 in
        // scaled pixels: progress 0 gives 20, progress 20 gives 40.
        edtText.setTextSize(progress + 20);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void didTapButton(View view) {
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.button_bounce);

        // Use bounce interpolator with amplitude 0.1 and frequency 3
        Button_Animation interpolator = new Button_Animation(0.1, 3.0);
        myAnim.setInterpolator(interpolator);
        view.startAnimation(myAnim);
    }

    public void setSeekBar()
    {
        rltColor.setVisibility(View.GONE);
        recycleFont.setVisibility(View.GONE);
        seekBarTextSize.setVisibility(View.VISIBLE);

        // Each time the panel opens the slider is reset to 20, which, through onProgressChanged,
        // sets the text size to 40 when the progress actually changes.
        seekBarTextSize.setProgress(20);

    }

    class RecycleAdapterFont extends RecyclerView.Adapter<RecycleAdapterFont.MyViewHolder> {

        Context context;
        /**
         * Position of the font last tapped; -1 means none is highlighted.
         */
        int selectedPosition = -1;

        public RecycleAdapterFont(Context context) {
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frame_layout, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // Each row previews its own font by loading the typeface from assets on every bind.
            final Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                    "Font/" + items.get(position));
            holder.txtFontStyle.setTypeface(typeface);

            // The chosen row gets the yellow circle and every other row the plain one, so
            // rebinding clears the old highlight.
            if(selectedPosition == position)
                holder.txtFontStyle.setBackgroundResource(R.drawable.circle_yellow);
            else
                holder.txtFontStyle.setBackgroundResource(R.drawable.circle);

            holder.txtFontStyle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                            "Font/" + items.get(position));

                    edtText.setTypeface(typeface);
                    // Recording the position and calling notifyDataSetChanged rebinds all rows,
                    // which moves the yellow highlight to the tapped font.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder  {

            TextView txtFontStyle;

            public MyViewHolder(View view) {

                super(view);
                txtFontStyle = (TextView) view.findViewById(R.id.txtFontStyle);

            }
        }
    }

    class RecycleAdapterColor extends RecyclerView.Adapter<RecycleAdapterColor.MyViewHolder> {

        Context context;

        public RecycleAdapterColor(Context context) {
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.color_frame_layout, parent, false);
            return new MyViewHolder(itemView);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // mutate gives this row's background its own drawable state, so setting its color does
            // not recolor other views sharing that drawable; the cast needs the image1 background
            // to be a GradientDrawable.
            final GradientDrawable bgShape = (GradientDrawable)holder.imageView.getBackground().mutate();
            bgShape.setColor(colors[position]);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same palette entry colors the text and the indicator, then the swatch
                    // plays the bounce animation.
                    edtText.setTextColor(colors[position]);
                    imgColorIndicator.setBackgroundColor(colors[position]);
                    didTapButton(view);
                }
            });
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        class MyViewHolder extends RecyclerView.ViewHolder  {

            ImageView imageView;
            public MyViewHolder(View view) {

                super(view);
                imageView = (ImageView) view.findViewById(R.id.image1);
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            }
        }
    }

    public void getBitmap() {

        // Set first so taps arriving while the sticker is built are turned away in onClick.
        isClickDone = true;
        edtText.invalidate();
        // Leading and trailing whitespace is removed before the snapshot, so it is not drawn into
        // the sticker.
        edtText.setText(edtText.getText().toString().trim());
        // Hiding the cursor keeps it out of the captured image.
        edtText.setCursorVisible(false);
        edtText.setDrawingCacheEnabled(true);
        edtText.buildDrawingCache(true);
        hideKeyboard();
        edtText.buildDrawingCache();
        // Copies the field's drawing cache into a bitmap and then crops its fully transparent
        // margins with trim.
        Bitmap bitmap =  trim(Bitmap.createBitmap(edtText.getDrawingCache()));

        BitmapDrawable drawable = new BitmapDrawable(getResources(),bitmap);
        // The sticker is handed over through EditImageActivity's static fields, and saveState is
        // set to false there.
        EditImageActivity.stickerView.addSticker(new DrawableSticker(drawable));
        EditImageActivity.saveState = false;

        Intent intent = new Intent();
        // Returns result code Constant.TEXT with an empty intent before closing.
        setResult(Constant.TEXT, intent);
        pDialog.dismiss();
        finish();
    }

    /**
     * Crops away fully transparent margins, scanning in the order left, top, right, bottom. Each
     * later scan only looks inside the bounds already found, because everything outside them is
     * known to be transparent. right and bottom are exclusive, so the crop width is right - left
     * and the height is bottom - top. Example: in a 100x40 bitmap whose non-transparent pixels
     * span columns 10..89 and rows 5..34, left=10, top=5, right=90, bottom=35, so the result is
     * an 80x30 bitmap starting at (10,5).
     */
    static Bitmap trim(Bitmap b) {
        // Pixels are stored row by row, so pixel (x, y) is at index y * width + x.
        int w = b.getWidth();
        int h = b.getHeight();

// array to hold the pixel colours of the image
        int [] pixels = new int[b.getWidth() * b.getHeight()];

        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());  // populate the array

        int top    = 0;
        int left   = 0;
        int bottom = h;
        int right  = w;

// retrieve left pixel
        outer:
        while (left < b.getWidth()) {
            int y = 0;
            while (y < b.getHeight()) {
                if (pixels[y * b.getWidth() + left] != Color.TRANSPARENT) break outer;
                ++y;
            }
            ++left;
        }
        // no visible pixel at all: keep the full width
        if (left >= b.getWidth()) left = 0;

// retrieve top pixel
        int row = 0;
        outer:
        while (row < b.getHeight()) {
            int x = left;
            while (x < b.getWidth()) {
                if (pixels[row * b.getWidth() + x] != Color.TRANSPARENT) {
                    top = row;
                    break outer;
                }
                ++x;
            }
            ++row;
        }

// retrieve right pixel
        int column = b.getWidth() - 1;
        outer:
        while (column >= left) {
            int y = b.getHeight() - 1;
            while (y >= top) {
                if (pixels[y * b.getWidth() + column] != Color.TRANSPARENT) {
                    right = column + 1;
                    break outer;
                }
                --y;
            }
            --column;
        }

// retrieve bottom pixel
        row = b.getHeight() - 1;
        outer:
        while (row >= top) {
            int x = b.getWidth() - 1;
            while (x >= left) {
                if (pixels[row * b.getWidth() + x] != Color.TRANSPARENT) {
                    bottom = row + 1;
                    break outer;
                }
                --x;
            }
            --row;
        }

        // For a bitmap with no visible pixel at all, left and top stay 0 and right and bottom stay
        // w and h, so the crop covers the whole bitmap.
        return Bitmap.createBitmap(b, left, top, right - left, bottom - top);
    }

    public void openLoader() {

        // A non-cancelable progress dialog with a green bar and a Loading title; it is only built
        // here.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
    }

    public void loadBannerAd()
    {
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The ad view is made visible only in onAdLoaded; if loading fails, it keeps whatever
        // visibility the layout gave it.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
}
