/*
 * Lets the user pick a lighter from a horizontal gallery, preview it full size and, for
 * engraveable lighters, enter engraving text and choose its font. Gallery positions run first over
 * the built-in lighter list from ZippoApplication2 and then over the application's purchased
 * lighter names, so a position minus the built-in count gives the purchased index. ImageAdapter,
 * the item click handler, onCreate and deleteLighter all rely on that split. Tapping the preview
 * or pressing back copies the viewed index, engraving text and selection flag into the application
 * object. Purchased names are saved to default preferences on stop and on state save, and a long
 * press on a purchased item reveals its delete button.
 */
package com.valrevex.zippo2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own item-selected listener (which does nothing), as the ImageSwitcher's view
 * factory, and as the preview's click handler, which confirms the current choice.
 */
public class LighterGallery extends Activity implements AdapterView.OnItemSelectedListener,
        ViewSwitcher.ViewFactory, View.OnClickListener {
    private static final String TAG = "ZIPPO";

    private static final int REQUEST_CODE_INFO = 3;
    private static final int REQUEST_CODE_STORE = 4;

    /**
     * Set when the user clicks a gallery item or deletes the viewed entry or one before it; handed
     * to the application as the change-lighter flag when leaving.
     */
    private boolean lighterSelected;
    /**
     * Static, so the viewed position outlives a single instance of this activity; onCreate
     * overwrites it only when the application reports an index above 0.
     */
    private static int iViewing = 0;

    ArrayList<ZippoApplication2.LighterData> lightersData;

    private ImageSwitcher mSwitcher;

    private EditText engTextEdit;

    private ImageButton fontButton;

    private boolean isFromIntro;

    /**
     * Holder whose delete button is currently visible; the long-press handler keeps at most one
     * shown, and it is cleared on item click or after a delete.
     */
    private ViewHolder currentDeleteHolder;

    private ImageAdapter galleryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.lighter_gallery);

        // Built-in lighter list; its size is the boundary between built-in and purchased gallery
        // positions in every index calculation below.
        lightersData = ZippoApplication2.getLighters();

        ImageButton settingsButton = (ImageButton) findViewById(R.id.settings_button);
        // Opens InfoView with plain startActivity, so unlike showInfoView it stores no selection
        // first and produces no onActivityResult call.
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LighterGallery.this,
                        InfoView.class);
                startActivity(intent);
            }
        });

        ZippoApplication2 application = (ZippoApplication2) getApplication();
        // An application index of 0 is not copied, so in that case the static iViewing from an
        // earlier visit stays in effect.
        if (application.getCurrentLighterIndex() > 0) {
            iViewing = application.getCurrentLighterIndex();
        }

        mSwitcher = (ImageSwitcher) findViewById(R.id.lighterpreview);
        // The factory has to be set before any setImage call, because the switcher builds its two
        // child views through makeView.
        mSwitcher.setFactory(this);

        Animation in = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);

        mSwitcher.setInAnimation(in);
        mSwitcher.setOutAnimation(out);

        mSwitcher.setOnClickListener(this);

        // Indexes past the built-in lighters refer to purchased lighters
        if (iViewing < lightersData.size()) {
            mSwitcher.setImageResource(lightersData.get(iViewing).thumbnailId);
        } else {
            int pIndex = iViewing - lightersData.size();
            List<String> lighters = application.getPurchasedLighters();
            if (lighters != null && lighters.size() > pIndex) {
                // Purchased previews are read from the app-private "lighters" directory as the
                // name plus "_f.png"; if the list is null or too short, no preview image is set.
                String fileName = lighters.get(pIndex) + "_f.png";
                File previewFile = new File(getDir("lighters", MODE_PRIVATE),
                        fileName);
                mSwitcher.setImageURI(Uri.fromFile(previewFile));
            }
        }

        // Decides in showLighterView whether to open LighterView2 or just return a result to the
        // caller.
        isFromIntro = getIntent().getBooleanExtra("FROM_INTRO", false);

        engTextEdit = (EditText) findViewById(R.id.engraveText);
        // Font indexes 1 to 5 map to the same typefaces as the font picker's five buttons; 0 or
        // any other value falls back to the default normal face.
        switch (application.getFontIndex()) {
        case 1:
            engTextEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            break;
        case 2:
            engTextEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            break;
        case 3:
            engTextEdit.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
            break;
        case 4:
            engTextEdit.setTypeface(Typeface.SERIF, Typeface.NORMAL);
            break;
        case 5:
            engTextEdit.setTypeface(Typeface.SERIF, Typeface.ITALIC);
            break;
        default:
            engTextEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            break;
        }

        // In both branches ENGRAVE_TEXT acts only as a presence check: when it is present, the
        // text shown is taken from the application object, not from the bundle or intent.
        if (savedInstanceState != null) {
            String enStr = savedInstanceState.getString("ENGRAVE_TEXT");
            if (enStr != null) {
                engTextEdit.setText(application
                        .getEngraveText());
            }
        } else {
            Bundle extras = getIntent().getExtras();
            String enStr = null;
            if (extras != null) {
                enStr = extras.getString("ENGRAVE_TEXT");
            }
            if (enStr != null) {
                engTextEdit.setText(application
                        .getEngraveText());
            }
        }

        fontButton = (ImageButton) findViewById(R.id.fontButton);
        fontButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the font picker anchored to the font button with offsets 0 and 230; its
                // buttons update both the application's font index and this EditText's typeface.
                new FontPickerPopupWindow(v).showLikeQuickAction(0, 230);
            }
        });

        Bundle extras = getIntent().getExtras();
        // Stays null when the intent has no extras; with extras, getBoolean yields false if
        // LASTINDEX is absent.
        Boolean isShowLast = null;
        if (extras != null) {
            isShowLast = extras.getBoolean("LASTINDEX");
        }

        Gallery g = (Gallery) findViewById(R.id.gallery);
        galleryAdapter = new ImageAdapter(this);
        g.setAdapter(galleryAdapter);
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {

                // Any exception here, for example a purchased list shorter than the position, is
                // only printed, so the gallery stays usable and the earlier preview remains.
                try {
                    iViewing = position;

                    if (iViewing < lightersData.size()) {
                        mSwitcher.setImageResource(lightersData
                                .get(iViewing).thumbnailId);
                    } else {
                        int pIndex = position - lightersData.size();
                        ZippoApplication2 app = (ZippoApplication2) getApplication();
                        List<String> lighters = app.getPurchasedLighters();
                        String fileName = lighters.get(pIndex) + "_f.png";
                        File previewFile = new File(getDir("lighters",
                                MODE_PRIVATE), fileName);
                        mSwitcher.setImageURI(Uri.fromFile(previewFile));
                    }

                    lighterSelected = true;

                    // Only built-in lighters flagged engraveable show the text box and font
                    // button; purchased positions fail the first test and hide them.
                    if (iViewing < lightersData.size() && lightersData.get(iViewing).engraveable) {
                        engTextEdit.setVisibility(View.VISIBLE);
                        fontButton.setVisibility(View.VISIBLE);
                    } else {
                        engTextEdit.setVisibility(View.INVISIBLE);
                        fontButton.setVisibility(View.INVISIBLE);
                    }

                    // Hide delete button when select other image
                    if (currentDeleteHolder != null) {
                        currentDeleteHolder.deleteBtn
                                .setVisibility(View.GONE);
                        currentDeleteHolder = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Restores the gallery to the viewed position; this happens before the item-selected
        // listener is attached.
        g.setSelection(iViewing);

        // LASTINDEX jumps to the last item: with 10 built-in and 3 purchased lighters, 10 + 3 - 1
        // = 12; with none purchased, 9. Only the gallery selection moves; iViewing and the preview
        // keep the earlier position.
        if (isShowLast != null && isShowLast) {
            int selectIndex = lightersData.size() - 1;
            if (application.getPurchasedLighters() != null
                    && application.getPurchasedLighters().size() > 0) {
                selectIndex = lightersData.size()
                        + application.getPurchasedLighters().size() - 1;
            }
            g.setSelection(selectIndex);
        }

        g.setOnItemSelectedListener(this);

        // Sets the engraving controls for the starting position with the same rule the item click
        // handler uses.
        if (iViewing < lightersData.size() && lightersData.get(iViewing).engraveable) {
            engTextEdit.setVisibility(View.VISIBLE);
            fontButton.setVisibility(View.VISIBLE);
        } else {
            engTextEdit.setVisibility(View.INVISIBLE);
            fontButton.setVisibility(View.INVISIBLE);
        }

        g.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only purchased positions carry a delete button in their holder; built-in
                // positions do nothing, yet the long press is still reported as handled by
                // returning true.
                if (position >= lightersData.size()) {
                    ImageButton deleteButton = ((ViewHolder) view.getTag()).deleteBtn;
                    if (deleteButton != null) {
                        deleteButton.setVisibility(View.VISIBLE);

                        // Hides the previously shown delete button, then records this item's
                        // holder as the current one.
                        if (currentDeleteHolder != null) {
                            currentDeleteHolder.deleteBtn
                                    .setVisibility(View.GONE);
                        }
                        currentDeleteHolder = (ViewHolder) view.getTag();
                    }
                }
                // Re-lays out the pressed item so the newly visible delete button gets space.
                view.requestLayout();

                return true;
            }
        });
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Purchased lighter names are persisted each time the activity stops.
     */
    public void onStop() {
        super.onStop();
        saveLighterState();
    }

    public void onItemSelected(AdapterView<?> parent, View v, int position,
            long id) {
    }

    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Called by the ImageSwitcher for each child view: a black, full-size ImageView that scales
     * the preview to fit within it.
     */
    public View makeView() {
        ImageView i = new ImageView(this);
        i.setBackgroundColor(Color.BLACK);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return i;
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Adds one entry; choosing it shows a toast with the long-pressed position.
        menu.add(R.string.gallery_2_text);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo(); // will return the
        // MenuInfo object to
        // be used to
        // determine which of
        // the rows was
        // long-clicked
        Toast.makeText(this, "Longpress: " + info.position, Toast.LENGTH_SHORT)
                .show();

        return true; // true if the event was handled properly, false
        // otherwise
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_CODE_INFO_RETURN from the info screen and RESULT_CODE_PURCHASE from the store
        // trigger any action.
        if (requestCode == REQUEST_CODE_INFO) {
            if (resultCode == Constants.RESULT_CODE_INFO_RETURN) {
                showLighterView();
            }
        } else if (requestCode == REQUEST_CODE_STORE) {
            // After a purchase, recomputes the last position as in onCreate, refreshes the adapter
            // so getCount includes the new name, then selects it.
            if (resultCode == Constants.RESULT_CODE_PURCHASE) {
                ZippoApplication2 app = (ZippoApplication2) getApplication();
                int selectIndex = lightersData.size() - 1;
                if (app.getPurchasedLighters() != null
                        && app.getPurchasedLighters().size() > 0) {
                    selectIndex = lightersData.size()
                            + app.getPurchasedLighters().size() - 1;
                }

                Gallery g = (Gallery) findViewById(R.id.gallery);
                ImageAdapter apt = (ImageAdapter) g.getAdapter();
                // The refresh must come before setSelection, or the gallery would still use the
                // old item count.
                apt.notifyDataSetChanged();

                g.setSelection(selectIndex);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveLighterState();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // item02 opens InfoView like the settings button; item03 opens CodesView. Each item,
        // including unknown ones, is reported as handled.
        case R.id.item02: {
            Intent intent = new Intent(LighterGallery.this,
                    InfoView.class);
            startActivity(intent);
            break;
        }
        case R.id.item03: {
            Intent intent = new Intent(LighterGallery.this,
                    CodesView.class);
            startActivity(intent);
            break;
        }
        default:
            break;
        }
        return true;
    }

    /**
     * Writes the count under KEY_PURCHASE_LIGHTER and each name under one-based keys; for names a
     * and b: count 2, KEY_PURCHASE_LIGHTER_1 = a, KEY_PURCHASE_LIGHTER_2 = b. Keys past the new
     * count from an earlier, longer list are not removed, so readers must go by the count.
     */
    private void saveLighterState() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        ZippoApplication2 application = (ZippoApplication2) getApplication();

        if (application.getPurchasedLighters() != null
                && application.getPurchasedLighters().size() > 0) {
            editor.putInt("KEY_PURCHASE_LIGHTER", application
                    .getPurchasedLighters().size());
            for (int i = 0; i < application.getPurchasedLighters().size(); i++) {
                String lighterName = application.getPurchasedLighters().get(i);

                editor.putString("KEY_PURCHASE_LIGHTER_" + (i + 1),
                        lighterName);

            }
        } else {
            editor.putInt("KEY_PURCHASE_LIGHTER", 0);
        }

        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * Copies the selection flag, viewed index and engraving text into the application, then either
     * opens LighterView2 and finishes (when reached from the intro) or sets RESULT_OK and
     * finishes. Exceptions are only logged, leaving the activity open.
     */
    public void showLighterView() {
        try {
            if (isFromIntro) {
                ZippoApplication2 application = (ZippoApplication2) getApplication();
                application.setChangeLighter(lighterSelected);
                application.setCurrentLighterIndex(iViewing);

                String engraveText = engTextEdit.getText().toString();

                application.setEngraveText(engraveText);

                // LighterView2 is started before finish so the intro flow lands on it rather than
                // on whatever was below.
                Intent intent = new Intent(getApplicationContext(),
                        LighterView2.class);
                startActivity(intent);
                finish();
            } else {
                ZippoApplication2 application = (ZippoApplication2) getApplication();
                application.setChangeLighter(lighterSelected);
                application.setCurrentLighterIndex(iViewing);

                String engraveText = engTextEdit.getText().toString();

                application.setEngraveText(engraveText);

                // Let the calling activity know that new data is available
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception e) {
            Log.v(TAG, "Doh! " + e.toString());
        }
    }

    /**
     * Stores the same three values as showLighterView but starts nothing and stays open.
     */
    public void showStoreView() {
        try {
            ZippoApplication2 application = (ZippoApplication2) getApplication();
            application.setChangeLighter(lighterSelected);
            application.setCurrentLighterIndex(iViewing);
            application.setEngraveText(engTextEdit.getText()
                    .toString());

        } catch (Exception e) {
            Log.v(TAG, "Doh! " + e.toString());
        }
    }

    /**
     * Stores the same state, then opens InfoView for a result; a RESULT_CODE_INFO_RETURN answer
     * makes onActivityResult call showLighterView.
     */
    public void showInfoView() {
        try {
            ZippoApplication2 application = (ZippoApplication2) getApplication();
            application.setChangeLighter(lighterSelected);
            application.setCurrentLighterIndex(iViewing);
            application.setEngraveText(engTextEdit.getText()
                    .toString());
            Intent intent = new Intent(getApplicationContext(),
                    InfoView.class);
            startActivityForResult(intent, REQUEST_CODE_INFO);

        } catch (Exception e) {
            Log.v(TAG, "Doh! " + e.toString());
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Back first stores the choice and finishes through showLighterView, then still hands the key
     * to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLighterView();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Popup with a grid of font buttons; each one sets the application font index and the
     * engraving typeface, then closes the popup.
     */
    private class FontPickerPopupWindow extends FontPopupWindow implements
    View.OnClickListener {

        public FontPickerPopupWindow(View anchor) {
            super(anchor);
        }

        protected void onCreate() {

            LayoutInflater inflater = (LayoutInflater) anchor.getContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);

            ViewGroup root = (ViewGroup) inflater.inflate(
                    R.layout.popup_grid_layout, null);

            // Only ImageButtons that are direct children of TableRows directly under the root get
            // this listener; deeper nesting is not searched.
            int icount = root.getChildCount();
            for (int i = 0; i < icount; i++) {
                View v = root.getChildAt(i);
                if (v instanceof TableRow) {
                    TableRow row = (TableRow) v;
                    int jcount = row.getChildCount();
                    for (int j = 0; j < jcount; j++) {
                        View item = row.getChildAt(j);
                        if (item instanceof ImageButton) {
                            ImageButton b = (ImageButton) item;
                            b.setOnClickListener(this);
                        }
                    }
                }
            }

            setContentView(root);
        }

        public void onClick(View v) {
            ImageButton b = (ImageButton) v;
            ZippoApplication2 application = (ZippoApplication2) getApplication();

            // A button other than font1 to font5 changes nothing but still closes the popup.
            if (b.getId() == R.id.font1) {
                application.setFontIndex(1);
                engTextEdit.setTypeface(Typeface.DEFAULT,
                        Typeface.NORMAL);
            } else if (b.getId() == R.id.font2) {
                application.setFontIndex(2);
                engTextEdit.setTypeface(Typeface.DEFAULT,
                        Typeface.BOLD);
            } else if (b.getId() == R.id.font3) {
                application.setFontIndex(3);
                engTextEdit.setTypeface(Typeface.MONOSPACE,
                        Typeface.NORMAL);
            } else if (b.getId() == R.id.font4) {
                application.setFontIndex(4);
                engTextEdit.setTypeface(Typeface.SERIF,
                        Typeface.NORMAL);
            } else if (b.getId() == R.id.font5) {
                application.setFontIndex(5);
                engTextEdit.setTypeface(Typeface.SERIF,
                        Typeface.ITALIC);
            }

            dismiss();
        }

    }

    /**
     * deleteBtn is filled in only for purchased positions; built-in holders leave it null.
     */
    public static class ViewHolder {

        public ImageButton deleteBtn;
        public ImageView iconView;

    }

    /**
     * Feeds the gallery: built-in positions show their resource thumbnail, purchased ones a
     * downloaded thumbnail plus a delete button.
     */
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            // Built-in plus purchased, e.g. 10 + 3 = 13; a null purchased list counts as zero.
            int count = lightersData.size();
            ZippoApplication2 app = (ZippoApplication2) getApplication();
            if (app.getPurchasedLighters() != null) {
                count = count + app.getPurchasedLighters().size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (position < lightersData.size()) {

                if (convertView == null) {
                    LayoutInflater li = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = li.inflate(R.layout.gallery_item, parent,
                            false);

                    holder = new ViewHolder();

                    holder.iconView = (ImageView) convertView
                            .findViewById(R.id.icon);

                    holder.iconView.setImageResource(lightersData
                            .get(position).thumbnailId);

                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Set on every call because a recycled view may still show another position's
                // thumbnail.
                holder.iconView
                        .setImageResource(lightersData.get(position).thumbnailId);
                holder.iconView.setPadding(6, 6, 6, 6);
                holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                return convertView;
            } else {

                if (convertView == null) {
                    LayoutInflater li = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = li.inflate(R.layout.gallery_item, parent,
                            false);

                    holder = new ViewHolder();

                    holder.deleteBtn = (ImageButton) convertView
                            .findViewById(R.id.deleteBtn);
                    // The position is tagged when the view is first inflated; the click handler
                    // turns it into a purchased index by subtracting the built-in count, e.g. tag
                    // 12 with 10 built-in gives 2.
                    holder.deleteBtn.setTag(position);

                    holder.iconView = (ImageView) convertView
                            .findViewById(R.id.icon);
                    holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                int purchasedIndex = ((Integer) v.getTag())
                                        - lightersData.size();
                                deleteLighter(purchasedIndex, (Integer) v.getTag());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                int pIndex = position - lightersData.size();
                ZippoApplication2 app = (ZippoApplication2) getApplication();
                List<String> lighters = app.getPurchasedLighters();

                // Thumbnails are looked up in the downloader's cache by URL; on a miss the
                // download is started straight into this ImageView. If the guard fails, the view
                // keeps whatever image it had.
                if (lighters != null && lighters.size() > 0
                        && pIndex < lighters.size()) {
                    String fileUrl = "http://thumbs.example/lighters/"
                            + lighters.get(pIndex) + "_c.png";
                    // The downloader is given the application context before each cache lookup.
                    app.getDownloader().setContext(
                            app.getApplicationContext());
                    Bitmap bm = app.getDownloader()
                            .getBitmapFromCache(fileUrl);
                    if (bm == null) {
                        Log.e(TAG, "*** Thumb file not found, file="
                                + fileUrl);
                        holder.iconView.setAdjustViewBounds(false);
                        app.getDownloader().downloadImage(fileUrl,
                                holder.iconView);
                    } else {
                        holder.iconView.setImageBitmap(bm);
                    }
                }

                holder.iconView.setPadding(6, 6, 6, 6);
                // Purchased thumbnails are centred without scaling, while built-in ones fit the
                // frame.
                holder.iconView.setScaleType(ImageView.ScaleType.CENTER);

                return convertView;
            }
        }

    }

    @Override
    public void onClick(View v) {
        showLighterView();
    }

    /**
     * If the entry being deleted is the one on view, the view steps back one position before
     * removal, so iViewing stays valid afterwards. For example, with 10 built-in lighters,
     * deleting purchased entry 0 while viewing position 10 moves the view to 9, the last built-in
     * lighter. Deleting an entry before the one on view also steps back, so the view stays on
     * the same lighter.
     */
    private void deleteLighter(int purchasedIndex, Integer tag) {
        ZippoApplication2 app = (ZippoApplication2) getApplication();
        List<String> lighters = app.getPurchasedLighters();

        // Compares the deleted entry's gallery position with the viewed one; with 10 built-in
        // lighters, purchased index 2 is position 12.
        if ((lightersData.size() + purchasedIndex) == iViewing) {
            iViewing--;
            Gallery g = (Gallery) findViewById(R.id.gallery);
            g.setSelection(iViewing);
            app.setCurrentLighterIndex(iViewing);

            lighterSelected = true;

            // The new position may still be a purchased lighter when the deleted entry was not the
            // first purchased one, so its file preview is loaded.
            if (iViewing < lightersData.size()) {
                mSwitcher.setImageResource(lightersData
                        .get(iViewing).thumbnailId);
            } else {
                int pIndex = iViewing - lightersData.size();
                if (lighters != null && lighters.size() > pIndex) {
                    String fileName = lighters.get(pIndex) + "_f.png";
                    File previewFile = new File(getDir("lighters",
                            MODE_PRIVATE), fileName);
                    mSwitcher.setImageURI(Uri.fromFile(previewFile));
                }
            }

        } else if ((lightersData.size() + purchasedIndex) < iViewing) {
            iViewing--;
            app.setCurrentLighterIndex(iViewing);
            lighterSelected = true;
        }

        // Removal happens after the index adjustment, and the list is handed back to the
        // application before the adapter refresh, so getCount sees the shorter list.
        lighters.remove(purchasedIndex);
        currentDeleteHolder = null;
        app.setPurchasedLighters(lighters);
        galleryAdapter.notifyDataSetChanged();
    }
}
