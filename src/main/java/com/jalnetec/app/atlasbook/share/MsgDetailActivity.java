/*
 * Shows stored place messages one per swipeable page, from either the inbox or the sent box. For
 * the message on screen it offers reply or resend, forward, navigate, nearby search, map, favorite
 * and call actions. onResume calls initData, which reads the box type from the intent and asks
 * UiEngine for that box's message list. Its callback either calls init to build the pager and
 * bottom buttons or, for an empty list, opens MsgBoxActivity and finishes. currentScreen comes
 * from the "position" extra, saved state or pager scroll callbacks, and is the index into
 * messageList used by the button, menu and call-dialog handlers. Detail pages are inflated as they
 * are reached, and pages farther away are swapped for empty placeholders.
 */
package com.jalnetec.app.atlasbook.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.Phones;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.persistence.PlaceMessageDAOItem;
import com.jalnetec.app.atlasbook.search.DragableSpace;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class MsgDetailActivity extends Activity {
    /**
     * Messages of the current box, filled by the initData callback. A message's list position is
     * both its page index in mSpace and the id given to its detail view.
     */
    private ArrayList<PlaceMessageDAOItem> messageList;

    private Context context;

    private RelativeLayout mParent;

    /**
     * Horizontal pager holding one child per message. It is rebuilt by initDragableSpace on each
     * init.
     */
    private DragableSpace mSpace;

    /**
     * Index of the message on screen. It starts from the "position" extra, is overridden by saved
     * state and follows scrollComplete.
     */
    private int currentScreen;

    private int boxType; // 0 for inbox; 1 for sent box

    /**
     * Lock held while readForwards swaps pager children, so loading the current page and clearing
     * far pages happen as one step.
     */
    private Object obj = new Object();

    /**
     * Layout params shared by every page child, whether it is a real detail view or a placeholder.
     */
    private LayoutParams mFullScreenParam = new LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT);

    private static final int TOPMARGIN_LAND = 235;
    private static final int TOPMARGIN_PORT = 395;

    /**
     * Height in pixels of the bottom button bar. KTitleButtonHeight adds 85 for the header, giving
     * 177, which is subtracted from the display height to size the pager.
     */
    static int KButtonHeight = 92;
    static int KTitleButtonHeight = KButtonHeight + 85;

    private ImageView leftContrl, rightContrl;

    private TextView counter;

    /**
     * Bundle key under which currentScreen survives recreation.
     */
    private String screenIndex = "screen_index";

    LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(-2, -2);

    /**
     * Options menu ids, given as offsets from Menu.FIRST; they only need to be distinct.
     */
    private static final int FAVORITE = Menu.FIRST + 3;

    private static final int CALL = Menu.FIRST + 4;

    private static final int HOME = Menu.FIRST + 6;

    private static final int EXIT = Menu.FIRST + 7;

    /**
     * Dialog id for the call chooser. The exit dialog uses its own literal id in
     * onOptionsItemSelected and onCreateDialog.
     */
    private final int DIALOG_MENU_CALL = 0;

    /**
     * Maps each sender or recipient address in messageList to its display label: "Name  (address)"
     * when a contact matches, otherwise the address itself. generateContact builds each entry once
     * per distinct address.
     */
    private HashMap<String, String> receipters;

    private final int CHILD_HEIGHT = 92;

    /**
     * Only sets up the window, the header title and the page index. Message data and the pager are
     * built later, once onResume runs initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resultview_linear_parent);
        context = this;
        // Saved state wins over the intent extra, so a rotation or restore returns to the page
        // last shown rather than the one first opened.
        currentScreen = getIntent().getIntExtra("position", 0);
        if (savedInstanceState != null) {
            currentScreen = savedInstanceState.getInt(screenIndex);
        }
        TextView title = ((TextView) findViewById(R.id.nlr_text));
        title.setText(R.string.IDS_PLACE);
    }

    /**
     * Builds the visible UI once messageList is loaded. It wires the arrows to the pager, resolves
     * contact labels, creates the pager with the current page filled in, attaches the bottom
     * buttons and updates the counter. It runs again after every successful load in initData, so
     * each step must tolerate being repeated.
     */
    private void init() {

        mParent = (RelativeLayout) findViewById(R.id.resultview_linear_parent);

        // init the prev & next contrls
        leftContrl = (ImageView) findViewById(R.id.nb_left);
        rightContrl = (ImageView) findViewById(R.id.nb_right);

        leftContrl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mSpace.snapToPrev();
            }
        });
        rightContrl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mSpace.snapToNext();
            }
        });

        counter = (TextView) findViewById(R.id.nlr_count);

        // Contact labels must exist before any detail page is inflated, because
        // getPlaceMessageData reads them through getContactPhoneNumber.
        generateContact();

        // Only the current page is inflated here; readForward fills in other pages as the user
        // scrolls to them.
        initDragableSpace(messageList.size(), getPlaceMessageData(currentScreen));

        View mButtonView = View.inflate(this, R.layout.place_msg_detail_button, null);
        // The tag lets restoreMiddleSpaceLayour find this bar again after a configuration change.
        mButtonView.setTag(R.layout.place_msg_detail_button);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, KButtonHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // On repeated init calls the bar is already attached, detected through its map button, so
        // a second copy is not added.
        if (mParent.findViewById(R.id.btnMap) == null) {
            mParent.addView(mButtonView, lp);
        }
        initButtonView(mButtonView);

        // Must run after initDragableSpace, since the counter and arrow states read mSpace.
        changeStatus();
    }

    /**
     * Returns the display label for an address. With no labels built it returns the address
     * unchanged. An address missing from a non-empty map gives null, which getPlaceMessageData
     * treats as having no label.
     */
    private String getContactPhoneNumber(String phoneNum) {
        if (receipters != null && receipters.size() > 0) {
            return receipters.get(phoneNum);
        } else {
            return phoneNum;
        }
    }

    /**
     * Fills receipters from sender numbers in the inbox or recipient addresses in the sent box,
     * looking up each distinct address only once. An address matching a contact whose name is N
     * maps to "N  (address)"; any other address maps to itself.
     */
    private void generateContact() {
        if (messageList != null && messageList.size() > 0) {
            if (receipters == null) {
                receipters = new HashMap<String, String>();
            }
            String strPhoneNum;
            if (boxType == 0) {
                for (int i = 0; i < messageList.size(); i++) {
                    strPhoneNum = messageList.get(i).getSender().getSenderNumber();
                    if (!receipters.containsKey(strPhoneNum)) {
                        // The builder is passed in so the lookup can overwrite its content with
                        // the contact name on a match.
                        StringBuilder temp = new StringBuilder(strPhoneNum);
                        if (getContactNameByNumberOrMail(context, temp)) {
                            receipters.put(strPhoneNum, temp + "  (" + strPhoneNum + ")");
                        } else {
                            receipters.put(strPhoneNum, strPhoneNum);
                        }
                    }
                }
            } else {
                for (int i = 0; i < messageList.size(); i++) {
                    strPhoneNum = messageList.get(i).getRecipient().getRecipient();
                    if (!receipters.containsKey(strPhoneNum)) {
                        StringBuilder temp = new StringBuilder(strPhoneNum);
                        if (getContactNameByNumberOrMail(context, temp)) {
                            receipters.put(strPhoneNum, temp + "  (" + strPhoneNum + ")");
                        } else {
                            receipters.put(strPhoneNum, strPhoneNum);
                        }
                    }
                }
            }

        }

    }

    /**
     * Looks an address up first as a phone number, then as an email address, in the legacy
     * Contacts provider. On a match it replaces the builder's content with the contact name and
     * returns true. The two result cursors are merged phone first, so a phone match, ordered by
     * name, takes precedence over an email match.
     */
    private boolean getContactNameByNumberOrMail(Context context, StringBuilder NumberOrMail) {

        String phoneSelection = Phones.NUMBER_KEY + "=?";
        String fullNumber = PhoneNumberUtils.formatNumber(NumberOrMail.toString());
        // When formatting puts the first '-' at index 1 or 2, the leading part is dropped but the
        // dash is kept. If formatting yields "1-234-567-8900", the string becomes "-234-567-8900",
        // so the key built below no longer carries the leading 1.
        if (fullNumber.indexOf('-') <= 2 && fullNumber.indexOf('-') != -1) {
            fullNumber = fullNumber.substring(fullNumber.indexOf('-'));
        }
        // Phones.NUMBER_KEY holds numbers stripped of separators and reversed, so the query
        // argument is built in the same form: "0098765432" for the example above.
        String[] phone = new String[] {
                new StringBuilder(PhoneNumberUtils.getStrippedReversed(fullNumber)).toString().trim()
        };

        String[] mail = new String[] {
                NumberOrMail.toString().trim()
        };

        Cursor phoneCursor = getContentResolver().query(Phones.CONTENT_URI, Utilities.PHONE_PROJECTION,
                phoneSelection, phone, "name ASC");

        // kind=1 limits ContactMethods rows to email entries, whose data column holds the address
        // being compared.
        String emailSelection = "kind=1 AND data=?";

        Cursor emailCursor = getContentResolver().query(ContactMethods.CONTENT_URI,
                Utilities.EMAIL_PROJECTION, emailSelection, mail,
                "name ASC");

        MergeCursor cursor = new MergeCursor(new Cursor[] { phoneCursor, emailCursor });
        try {
            // Column 0 of the first row is taken as the name. An empty name counts as no match,
            // and a null one ends in the NullPointerException catch, which also returns false.
            if (cursor.moveToFirst() && cursor.getString(0).length() != 0) {

                NumberOrMail.delete(0, NumberOrMail.length());
                NumberOrMail.append(cursor.getString(0) == null ? getString(R.string.IDS_NA)
                        : cursor.getString(0));

                return true;
            }
        } catch (NullPointerException e) {
            // no usable contact name
        } finally {
            // Closing the merged cursor closes both underlying query cursors as well.
            cursor.close();
        }
        return false;
    }

    /**
     * Wires the five bottom buttons. Each shows a toast naming its action when it gains focus.
     * Each click reads messageList at currentScreen when it happens, so the buttons follow the
     * page shown without being rewired.
     */
    private void initButtonView(View v) {
        ImageButton replyBtn = (ImageButton) v.findViewById(R.id.btnReply);

        // In the sent box the reply button becomes resend, reopening the composer with the same
        // recipient, text and place. In the inbox it replies to the sender with a cleared wizard.
        if (boxType == 1) {
            replyBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Utilities.showToast(MsgDetailActivity.this,
                                getString(R.string.IDS_RESEND));
                    }

                }

            });
            replyBtn.setImageResource(R.drawable.resend);

            replyBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(MsgDetailActivity.this, PlaceMsgNewActivity.class);
                    i.putExtra(
                            "phone_number",
                            messageList.get(currentScreen).getRecipient()
                                    .getRecipient());
                    i.putExtra("msg_content", messageList.get(currentScreen)
                            .getMessage().getMessage());
                    // clean_wizard is false so the place stored in LocWizardResultHelper below is
                    // kept for the composer.
                    i.putExtra("clean_wizard", false);
                    String formattedReault;
                    // type 3 is an airport location
                    if (messageList.get(currentScreen).getMessage().getPlace().getLocation()
                            .getType() == 3) {
                        // Airport locations, type 3, are labelled with the bold airport name plus
                        // the area name. Other places use the formatted address with the place
                        // name.
                        formattedReault = "<b>"
                                + messageList.get(currentScreen).getMessage().getPlace()
                                        .getLocation().getAirport() + "</b> - "
                                + messageList.get(currentScreen).getMessage().getPlace()
                                        .getLocation().getAreaName();
                    } else {
                        formattedReault = "<b>"
                                + Utilities.parseFormattedAddressWithPlacename(messageList
                                        .get(currentScreen).getMessage().getPlace())
                                + "</b>";

                    }
                    // Stores the bold label with the address icon, the place and selected position
                    // 1 in the helper instance for mode 2, before the composer activity is
                    // started.
                    LocWizardResultHelper.getInstance(MsgDetailActivity.this,
                            (byte) 2).storeLayout(
                            R.drawable.address_icon, formattedReault).storePlace(
                            messageList.get(currentScreen).getMessage().getPlace())
                            .storeSelectedPos(1);
                    startActivity(i);
                }
            });

        } else {
            replyBtn.setImageResource(R.drawable.reply);
            replyBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Utilities.showToast(MsgDetailActivity.this, getString(R.string.IDS_REPLY));
                    }

                }

            });

            replyBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MsgDetailActivity.this, PlaceMsgNewActivity.class);
                    // A reply starts with a cleared wizard and only the sender number; no text or
                    // place is carried over.
                    i.putExtra("clean_wizard", true);
                    i.putExtra(
                            "phone_number",
                            messageList.get(currentScreen).getSender().getSenderNumber());
                    startActivity(i);

                }
            });
        }

        ImageButton forwardBtn = (ImageButton) v.findViewById(R.id.btnForward);
        forwardBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utilities.showToast(MsgDetailActivity.this, getString(R.string.IDS_FORWARD));
                }

            }

        });

        // Forward carries the text and the place the same way resend does, but leaves the
        // recipient unset.
        forwardBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(context, PlaceMsgNewActivity.class);
                i.putExtra("msg_content", messageList.get(currentScreen).getMessage().getMessage());
                i.putExtra("clean_wizard", false);
                String formattedReault;
                if (messageList.get(currentScreen).getMessage().getPlace().getLocation().getType() == 3) {
                    formattedReault = "<b>"
                            + messageList.get(currentScreen).getMessage().getPlace().getLocation()
                                    .getAirport() + "</b> - "
                            + messageList.get(currentScreen).getMessage().getPlace().getLocation()
                                    .getAreaName();
                } else {
                    formattedReault = "<b>"
                            + Utilities.parseFormattedAddressWithPlacename(messageList
                                    .get(currentScreen).getMessage().getPlace()) + "</b>";

                }
                LocWizardResultHelper.getInstance(context,
                        (byte) 2).storeLayout(
                        R.drawable.address_icon, formattedReault).storePlace(
                        messageList.get(currentScreen).getMessage().getPlace()).storeSelectedPos(
                        1);
                startActivity(i);
            }
        });

        ImageButton goBtn = (ImageButton) v.findViewById(R.id.btnGoto);
        goBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utilities.showToast(MsgDetailActivity.this, getString(R.string.IDS_NAVIGATE));
                }

            }

        });

        goBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Navigation, search and map each receive a new Place filled through copy() from
                // the message's place rather than the message's own object.
                Place p = new Place();
                p.copy(messageList.get(currentScreen).getMessage().getPlace());
                MenuHelper.openNavigation(MsgDetailActivity.this, p);
            }

        });
        ImageButton searchBtn = (ImageButton) v.findViewById(R.id.btnSearch);
        searchBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utilities.showToast(MsgDetailActivity.this, getString(R.string.IDS_FIND));
                }

            }

        });
        searchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Place p = new Place();
                p.copy(messageList.get(currentScreen).getMessage().getPlace());
                // getNameByLocation builds the bold label passed along with the nearby search.
                String address = getNameByLocation(p);

                MenuHelper.searchNearby(MsgDetailActivity.this, p, address);
            }
        });

        ImageButton mapBtn = (ImageButton) v.findViewById(R.id.btnMap);
        mapBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utilities.showToast(MsgDetailActivity.this, getString(R.string.IDS_MAP));
                }

            }

        });

        mapBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Place p = new Place();
                p.copy(messageList.get(currentScreen).getMessage().getPlace());
                // Caches the places of every message, then passes the cache key, detail type 8 and
                // the box type to the map screen.
                int key = saveMsgListAsCache();
                Intent i = new Intent();
                i.putExtra("KEY_OF_CACHE", key);
                i.putExtra("SEARCH_DETAIL_TYPE", 8);
                i.putExtra("type", boxType);
                MenuHelper.openMap(MsgDetailActivity.this, i, p);
            }

        });

    }

    /**
     * Puts each message's place into a Hashtable keyed by its list index and saves it through the
     * cache manager with the arguments 10 and 1. It then marks currentScreen as the highlight.
     * With four messages on page 2, the table holds keys 0 to 3 with highlight 2, and the returned
     * key is what the map intent carries.
     */
    private int saveMsgListAsCache() {
        Hashtable<Integer, Object> table = new Hashtable<Integer, Object>();
        for (int i = 0; i < messageList.size(); i++) {
            table.put(i, messageList.get(i).getMessage().getPlace());
        }
        int key = UiEngine.getInstance().getCacheManager()
                .saveCache((byte) 10, table, (short) 1);
        // Setting the highlight on the stored entry records which message was on screen when the
        // map was opened.
        UiEngine.getInstance().getCacheManager().readCache(key).setCurrentHighLight(currentScreen);
        return key;

    }

    /**
     * A new intent reuses this instance: position restarts from the new extra, and initData
     * reloads the list for the box type the new intent names.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initData reads the box type from getIntent()
        setIntent(intent);
        currentScreen = intent.getIntExtra("position", 0);
        initData();
    }

    /**
     * Refreshes the counter and arrow states. On page index 2 of 7 children it shows "3", the
     * IDS_OF text and "7". The left arrow is disabled only on page 0, the right one only when the
     * pager reports its last screen.
     */
    protected void changeStatus() {
        String countText = (currentScreen + 1) + " " + getString(R.string.IDS_OF) + " "
                + mSpace.getChildCount();
        counter.setText(countText);

        if (currentScreen == 0) {
            leftContrl.setEnabled(false);
        } else {
            leftContrl.setEnabled(true);
        }
        if (mSpace.isLastScreen()) {
            rightContrl.setEnabled(false);
        } else {
            rightContrl.setEnabled(true);
        }
    }

    /**
     * Replaces any previous pager with a new one that starts at currentScreen, holds count pages
     * and has the given view as its current page. Its height is the display height minus
     * KTitleButtonHeight, for example 800 - 177 = 623 pixels, and it is inserted at child index 1
     * below the header.
     */
    private void initDragableSpace(int count, View current) {
        if (mSpace != null) {
            mParent.removeView(mSpace);
        }
        mSpace = new DragableSpace(this, currentScreen, new DragableSpace.ScrollListener() {

            @Override
            public void scrollComplete(int screen) {
                // currentScreen must be updated before changeStatus and the page loading, since
                // both read it.
                currentScreen = screen;
                changeStatus();
                readForwards(screen);
            }

            @Override
            public void readForwards(int screen) {
                // Loading and clearing run under one lock, so two callbacks cannot interleave
                // their remove-and-add pairs on the same indices.
                synchronized (obj) {

                    readForward(screen);
                    removeBackward(screen);
                }
            }

            // The whole box is already in messageList, so nothing more is fetched here.
            @Override
            public void getMore() {
            }

        }, count, mFullScreenParam, current);

        int h = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int titleAndFooterHight = KTitleButtonHeight;

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, h - titleAndFooterHight);
        lp2.addRule(RelativeLayout.BELOW, R.id.result_headerlayout);
        mParent.addView(mSpace, 1, lp2);

    }

    /**
     * Inflates the real detail view for a page whose child is still a placeholder, then marks that
     * message read. A placeholder is recognised because detail views carry their index as id and
     * placeholders do not. Re-entering an already loaded page does nothing.
     */
    private void readForward(int screen) {
        View v = mSpace.getChildAt(screen);
        if (v.getId() != screen) {
            mSpace.removeViewAt(screen);
            // The placeholder is removed first so the new view takes its exact index and the page
            // count stays the same.
            mSpace.addView(getPlaceMessageData(screen), screen, mFullScreenParam);
            setMessageRead(messageList.get(screen));
        }

    }

    /**
     * Builds the bold label for nearby search: airport plus area for type 3 locations, otherwise
     * "name - address" when the place has a name, otherwise just the address.
     */
    private String getNameByLocation(Place p) {
        String address;
        if (p.getLocation().getType() == 3) {
            address = "<b>" + p.getLocation().getAirport() + "</b>" + " - "
                    + p.getLocation().getAreaName();
        } else {

            if (p.getName() != null && !p.getName().equals("")) {
                address = "<b>" + p.getName() + "</b>" + " - "
                        + Utilities.parseAddressFromLocation(p.getLocation());
            } else {
                address = Utilities.parseAddressFromLocation(p.getLocation());
            }
        }
        return address;
    }

    /**
     * Inflates and fills one detail page for the message at index. The view id is set to index so
     * readForward can tell a loaded page from a placeholder. The page shows the banner, the From
     * or To line, the text, place name, address, category, place phone and time.
     */
    private View getPlaceMessageData(int index) {
        View v = View.inflate(this, R.layout.message_detail, null);
        v.setId(index);

        PlaceMessageDAOItem placeMessageDAOItem = messageList.get(index);

        ImageView imageBanber = (ImageView) v.findViewById(R.id.place_message_banner);
        String bannerID = placeMessageDAOItem.getBannerID();
        Nimlog.i(this, "bannerID = " + bannerID);
        // Banner ids arrive either as names or as digit strings, and both forms of a pair pick the
        // same drawable. An id matching none leaves the image view unchanged.
        if (bannerID.equals("vznavweb") || bannerID.equals("1"))
            imageBanber.setImageResource(R.drawable.banner_web);
        else if (bannerID.equals("vznavmob") || bannerID.equals("2") || bannerID.equals("0"))
            imageBanber.setImageResource(R.drawable.banner_mobile);
        else if (bannerID.equals("411connect") || bannerID.equals("3"))
            imageBanber.setImageResource(R.drawable.banner_411search);
        else if (bannerID.equals("vznavhub") || bannerID.equals("4"))
            imageBanber.setImageResource(R.drawable.banner_hub);

        TextView phoneNumTextView = (TextView) v.findViewById(R.id.msg_detail_phone_num);
        Place place = placeMessageDAOItem.getMessage().getPlace();
        String placename = getPlaceName(place);
        String strContactPhoneNum;
        if (boxType == 0) {
            String strPhoneNum = placeMessageDAOItem.getSender().getSenderNumber();
            strContactPhoneNum = getContactPhoneNumber(strPhoneNum);
            String strHtml;
            // An inbox page shows the sender's contact label. Without one it falls back to the
            // place name, cutting everything up to and including a "NIM-" or "nim-" marker, so
            // "NIM-Cafe" shows as "Cafe".
            if (strContactPhoneNum != null && strContactPhoneNum.length() > 0) {
                strHtml = "<b>" + getString(R.string.IDS_FROM) + " " + "</b>" + strContactPhoneNum;
            } else {
            	int indx = placename.indexOf("NIM-");
            	if(indx ==-1)
            		indx = placename.indexOf("nim-");
            	if(indx !=-1)
            	{
            		placename = placename.substring(indx+4);
            		
            	}
                strHtml = "<b>" + getString(R.string.IDS_FROM) + " " + "</b>" + placename;
            }
            phoneNumTextView.setText(Html.fromHtml(strHtml));
        } else {
            String strPhoneNum = placeMessageDAOItem.getRecipient().getRecipient();
            strContactPhoneNum = getContactPhoneNumber(strPhoneNum);
            phoneNumTextView
                    .setText(Html.fromHtml("<b>" + getString(R.string.IDS_TO) + " " + "</b>"
                            + strContactPhoneNum));
        }
        TextView msgTextView = (TextView) v.findViewById(R.id.msg_detail_msg_content);
        String msg = placeMessageDAOItem.getMessage().getMessage();
        msgTextView.setText(msg);
        TextView placeTextView = (TextView) v.findViewById(R.id.msg_detail_place_name);
        TextView addressTextView = (TextView) v.findViewById(R.id.msg_detail_address);
        // With no place name, the name row is hidden and the address takes the top margin from
        // find_view_line_margin instead.
        if (placename == null || placename.length() == 0) {
            placeTextView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            float topPadding = getResources().getDimension(R.dimen.find_view_line_margin);
            params.topMargin = (int) topPadding;
            addressTextView.setLayoutParams(params);

        } else {
            // The name row is filled only when a contact label exists. When the label is empty,
            // the inbox From line already shows the name instead.
            if (strContactPhoneNum != null && strContactPhoneNum.length() > 0) {
                placeTextView.setText(placename);
            }
        }
        String strAddress = Utilities.parseAddressFromLocation(place.getLocation());
        addressTextView.setText(strAddress);
        TextView categoryTextView = (TextView) v.findViewById(R.id.msg_detail_cate);
        CharSequence cate = Utilities.getCategory(this, place);
        // Places without a category show the name of the category returned by getCategoryAll.
        if (cate == null || cate.length() == 0) {
            cate = UiEngine.getInstance(this).getResourceEngine().getCategoryAll().getName();
        }
        categoryTextView.setText(cate);

        TextView phoneTextView = (TextView) v.findViewById(R.id.msg_detail_place_phone_num);

        // Favorite places show their phone as stored; other places show only their first number,
        // formatted. The phone row is hidden whenever no non-empty number is found.
        if (place instanceof FavoritePlace) {
            FavoritePlace favoritePlace = (FavoritePlace) place;
            String phoneNum = favoritePlace.getPhoneNumber();
            if (phoneNum != null && phoneNum.length() > 0) {
                phoneTextView.setText(phoneNum);
                phoneTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            } else {
                v.findViewById(R.id.phone_parent).setVisibility(View.GONE);
            }
        } else if (place.getPhoneNumberCount() > 0) {
            String formattedPhoneNumber = Utilities.formatPhoneNumber(place.getPhoneNumber(0));
            if (formattedPhoneNumber != null && formattedPhoneNumber.length() > 0) {
                phoneTextView.setText(formattedPhoneNumber);
                phoneTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            } else {

                v.findViewById(R.id.phone_parent).setVisibility(View.GONE);
            }

        } else {
            v.findViewById(R.id.phone_parent).setVisibility(View.GONE);
        }
        TextView timeTextView = (TextView) v.findViewById(R.id.msg_detail_time);
        String strActionTime;
        // Inbox send times pass through DateTimeUtil.getJavaTimeFromGPSTime before formatting;
        // sent-box times are formatted as stored. Both use date format 9.
        if (boxType == 0) {
            String strTime = Utilities.formatDate(
                    DateTimeUtil.getJavaTimeFromGPSTime(placeMessageDAOItem.getSendTime()),
                    9);
            strActionTime = "<b>" + getString(R.string.IDS_RECEIVED) + " " + "</b>" + strTime;
        } else {
            String strTime = Utilities.formatDate(placeMessageDAOItem.getSendTime(),
                    9);
            strActionTime = "<b>" + getString(R.string.IDS_SENT) + ": " + "</b>" + strTime;
        }
        timeTextView.setText(Html.fromHtml(strActionTime));

        return v;
    }

    /**
     * Airport locations, type 3, are named by their airport; all others by the place name, which
     * may be null or empty.
     */
    private String getPlaceName(Place place) {
        String placename;
        Location location = place.getLocation();
        if (location.getType() == 3) {
            placename = location.getAirport();
        } else {
            placename = place.getName();
        }
        return placename;
    }

    private void setMessageRead(PlaceMessageDAOItem pm) {
        Utilities.setMessageUnreadAsRead(pm);
    }

    // replaces detail views far from the current screen with empty placeholders
    private void removeBackward(int screen) {
        // Pages exactly 3 and 4 away on either side are reset. With screen 5 and 10 messages,
        // pages 2, 1, 8 and 9 become placeholders, while 3, 4, 6 and 7 keep whatever view they
        // hold. Each reset removes then re-inserts at the same index, so other pages keep their
        // positions.
        if (screen - 3 >= 0) {
            mSpace.removeViewAt(screen - 3);
            mSpace.addView(new View(context), screen - 3, mFullScreenParam);

        }

        if (screen - 4 >= 0) {
            mSpace.removeViewAt(screen - 4);
            mSpace.addView(new View(context), screen - 4, mFullScreenParam);
        }
        int count = messageList.size();

        if (screen + 3 < count) {
            mSpace.removeViewAt(screen + 3);
            mSpace.addView(new View(context), screen + 3, mFullScreenParam);

        }

        if (screen + 4 < count) {
            mSpace.removeViewAt(screen + 4);
            mSpace.addView(new View(context), screen + 4, mFullScreenParam);
        }
    }

    /**
     * The menu is the same in both boxes. CALL depends on the message on screen when it is
     * selected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, FAVORITE, 0, R.string.IDS_ADD_TO_FAVORITES).setIcon(R.drawable.menu_add_fav);
        menu.add(0, CALL, 0, R.string.IDS_CALL).setIcon(R.drawable.menu_call);
        menu.add(0, HOME, 0, R.string.IDS_HOME).setIcon(R.drawable.menu_home);
        menu.add(0, EXIT, 0, R.string.IDS_EXIT).setIcon(R.drawable.menu_exit);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored so onCreate can return to this page after recreation.
        outState.putInt(screenIndex, currentScreen);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;
        switch (item.getItemId()) {
            // Favorites get a copy of the place. An airport location is first given its airport as
            // its name.
            case FAVORITE:
                Place p = new Place();
                p.copy(messageList.get(currentScreen).getMessage().getPlace());
                if (p.getLocation().getType() == 3) {
                    p.setName(p.getLocation().getAirport());
                }
                MenuHelper.addToFavorite(this, p, Utilities.parseAddressFromLocation(p
                        .getLocation()));
                retval = true;
                break;
            // getCallDialogContent always ends with the new-number entry. A length of 1 therefore
            // means neither sender nor place is callable, and makeCall gets an empty number.
            case CALL: {
                if (getCallDialogContent(messageList.get(currentScreen)).length == 1)
                    UiUtilities.makeCall(context, "");
                else
                    showDialog(DIALOG_MENU_CALL);

                retval = true;
                break;
            }
            case HOME:
                MenuHelper.homeMenuPressed(this);
                finish();
                retval = true;
                break;
            case EXIT:
                // 3927450 is the exit-confirm dialog id that onCreateDialog recognises.
                showDialog(3927450);
                retval = true;
                break;
            default:
                UiUtilities.showDemoToast(this);
                retval = false;
                break;
        }
        return retval;
    }

    /**
     * Builds the exit confirmation or the call chooser. The activity calls this only once per
     * dialog id and reuses the dialog, so onPrepareDialog refreshes the chooser for later pages.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == 3927450) {
            dialog = UiUtilities.getExitConfirmDialog(this);
        } else if (id == DIALOG_MENU_CALL) {
            final AlertDialog dialogMenu = new AlertDialog.Builder(this).setAdapter(
                    new ArrayAdapter<String>(this, R.layout.call_list_item,
                            getCallDialogContent(messageList.get(currentScreen))), new DialogInterface.OnClickListener() {

                        // The builder's click handler does nothing; item clicks are handled by the
                        // list listener set below.
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    }).setTitle(getString(R.string.IDS_CALL_NUMBER) + "?").create();
            dialogMenu.getListView().setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialogMenu.dismiss();
                    // Positions map back to the entries of getCallDialogContent. In the inbox with
                    // three rows, they are sender, place and new number. With two rows, row 0 is
                    // the sender unless its address contains "@", in which case it is the place,
                    // and the last row is new number. The sent box has no sender row.
                    if (boxType == 0) {
                        if (parent.getChildCount() == 3) {
                            if (position == 0) {
                                UiUtilities.makeCall(context, messageList.get(currentScreen)
                                        .getSender().getSenderNumber());
                            } else if (position == 1) {
                                UiUtilities.makeCall(context,
                                        messageList.get(currentScreen).getMessage().getPlace()
                                                .getPhoneNumber(0).toString());
                            } else if (position == 2) {
                                UiUtilities.makeCall(context, "");
                            }

                        } else if (parent.getChildCount() == 2) {
                            if (position == 0
                                    && !messageList.get(currentScreen).getSender()
                                            .getSenderNumber().contains("@")) {
                                UiUtilities.makeCall(context, messageList.get(currentScreen)
                                        .getSender().getSenderNumber());
                            } else if (position == 0) {
                                UiUtilities.makeCall(context,
                                        messageList.get(currentScreen).getMessage().getPlace()
                                                .getPhoneNumber(0).toString());

                            } else if (position == 1) {
                                UiUtilities.makeCall(context, "");
                            }
                        }
                    } else if (boxType == 1) {
                        if (parent.getChildCount() == 2) {
                            if (position == 0) {
                                UiUtilities.makeCall(context,
                                        messageList.get(currentScreen).getMessage().getPlace()
                                                .getPhoneNumber(0).toString());
                            } else if (position == 1) {
                                UiUtilities.makeCall(context, "");
                            }
                        }
                    }

                }
            });
            dialog = dialogMenu;
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Rebuilds the chooser's items and click handler every time it is shown. Without this, the
     * reused dialog would list the choices of the page it was first opened on.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {

        if (id == DIALOG_MENU_CALL) {
            ((AlertDialog) dialog).getListView().setAdapter(
                    new ArrayAdapter<String>(this, R.layout.call_list_item,
                            getCallDialogContent(messageList.get(currentScreen))));
            ((AlertDialog) dialog).getListView().setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if (boxType == 0) {
                        if (parent.getChildCount() == 3) {
                            if (position == 0) {
                                UiUtilities.makeCall(context, messageList.get(currentScreen)
                                        .getSender().getSenderNumber());
                            } else if (position == 1) {
                                UiUtilities.makeCall(context,
                                        messageList.get(currentScreen).getMessage().getPlace()
                                                .getPhoneNumber(0).toString());
                            } else if (position == 2) {
                                UiUtilities.makeCall(context, "");
                            }

                        } else if (parent.getChildCount() == 2) {
                            if (position == 0
                                    && !messageList.get(currentScreen).getSender()
                                            .getSenderNumber().contains("@")) {
                                UiUtilities.makeCall(context, messageList.get(currentScreen)
                                        .getSender().getSenderNumber());
                            } else if (position == 0) {
                                UiUtilities.makeCall(context,
                                        messageList.get(currentScreen).getMessage().getPlace()
                                                .getPhoneNumber(0).toString());

                            } else if (position == 1) {
                                UiUtilities.makeCall(context, "");
                            }
                        }
                    } else if (boxType == 1) {
                        if (parent.getChildCount() == 2) {
                            if (position == 0) {
                                UiUtilities.makeCall(context,
                                        messageList.get(currentScreen).getMessage().getPlace()
                                                .getPhoneNumber(0).toString());
                            } else if (position == 1) {
                                UiUtilities.makeCall(context, "");
                            }
                        }
                    }

                }
            });

        }
        super.onPrepareDialog(id, dialog);

    }

    /**
     * Reads the box type from the intent, requests that box's messages from UiEngine and sets the
     * header title. The sent box uses command 10008 and the inbox 10007; on status 6 the result's
     * first element becomes messageList. An empty box opens the box list with the matching type
     * and title, then finishes this activity.
     */
    private void initData() {
        boxType = getIntent().getIntExtra("type", 0);
        if (boxType == 1) {
            boxType = 1;
            UiEngine.getInstance().handleUiCmd(10008, null,
                    new UiEngine.UiCallBack() {
                        @Override
                        @SuppressWarnings("unchecked") // access message
                                                       // data info
                        public void onStatusChanged(int cmd, int status, Object[] result) {

                            if (status == 6) {
                                messageList = (ArrayList<PlaceMessageDAOItem>) result[0];
                                if (messageList.size() > 0) {
                                    MsgDetailActivity.this.init();
                                } else {
                                    Intent i = new Intent(MsgDetailActivity.this,
                                            MsgBoxActivity.class);
                                    i.putExtra("type", 1);
                                    i.putExtra("box_title", getString(R.string.IDS_SENT));
                                    startActivity(i);
                                    finish();
                                    return;
                                }
                            }

                        }

                    });

        } else {
            boxType = 0;
            UiEngine.getInstance().handleUiCmd(10007, null,
                    new UiEngine.UiCallBack() {
                        @Override
                        @SuppressWarnings("unchecked")// access message
                                                      // data info
                        public void onStatusChanged(int cmd, int status, Object[] result) {
                            if (status == 6) {
                                messageList = (ArrayList<PlaceMessageDAOItem>) result[0];
                                if (messageList.size() > 0) {
                                    MsgDetailActivity.this.init();
                                } else {
                                    Intent i = new Intent(MsgDetailActivity.this,
                                            MsgBoxActivity.class);
                                    i.putExtra("type", 0);
                                    i.putExtra("box_title", getString(R.string.IDS_INBOX));
                                    startActivity(i);
                                    finish();
                                    return;
                                }
                            }
                        }
                    });
        }
        // The title is set right after the request is issued, regardless of when the callback
        // runs.
        TextView titleTextView = (TextView) findViewById(R.id.resultview_title_info);

        if (boxType == 0) {
            titleTextView.setText(R.string.IDS_INBOX);
        } else {
            titleTextView.setText(R.string.IDS_SENT);
        }

    }

    /**
     * Reloads the box on every resume and marks the page on screen read. The size check guards
     * against messageList being null or not yet holding currentScreen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
        if (messageList != null && messageList.size() > currentScreen) {
            setMessageRead(messageList.get(currentScreen));
        } else {
            Nimlog.i(this, "currentScreen is:" + currentScreen);
        }
    }

    /**
     * Lists the call choices for a message. The sender is included in the inbox when its address
     * has no "@", the place when it has a phone number, and a new number always. The array
     * therefore holds 1 to 3 entries, and at most 2 in the sent box.
     */
    private String[] getCallDialogContent(PlaceMessageDAOItem pm) {
        ArrayList<String> temp = new ArrayList<String>();
        if (boxType == 0) {
            if (!pm.getSender().getSenderNumber().contains("@")) {
                temp.add(getString(R.string.IDS_SENDER));
            }
        }
        if (pm.getMessage().getPlace().getPhoneNumberCount() > 0)
            temp.add(getString(R.string.IDS_PLACE));
        temp.add(getString(R.string.IDS_NEW_NUMBER));

        String[] items = new String[temp.size()];
        return temp.toArray(items);

    }

    /**
     * After a configuration change, the pager and button bar are resized for the new display
     * height before the locale is reapplied.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        restoreMiddleSpaceLayour();

        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }

    /**
     * The locale is reapplied on every resource access, so strings use whatever locale
     * LanguageUtil sets.
     */
    @Override
    public Resources getResources() {
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }

    /**
     * Recomputes the pager height as the display height minus 177 and re-anchors the bar at the
     * bottom with height 92, finding the bar by the tag set in init. mSpace must already exist,
     * which init guarantees.
     */
    private void restoreMiddleSpaceLayour() {
        int h = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int titleAndFooterHight = KTitleButtonHeight;

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, h - titleAndFooterHight);
        lp2.addRule(RelativeLayout.BELOW, R.id.result_headerlayout);
        mSpace.setLayoutParams(lp2);
        mSpace.requestLayout();

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, KButtonHeight);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (mParent.findViewWithTag(R.layout.place_msg_detail_button) != null) {
            mParent.findViewWithTag(R.layout.place_msg_detail_button).setLayoutParams(lp3);
            mParent.findViewWithTag(R.layout.place_msg_detail_button).requestLayout();
        }

    }
}
