/*
 * Runs the main scan screen. onCreate reads the launching intent, inflates the layout, sets up the
 * totem list and the swipe detector, and registers on the event bus. Each resume checks the login
 * and then refreshes the screen: it queues a totem fetch, rebuilds the list from the cached JSON,
 * binds the buttons and counts pending jobs. Vertical flings slide the list open or shut. A
 * scanned QR code URL is fetched through TotemHelper, and openTotem routes a totem to setup,
 * joining or the flash screen depending on its flags.
 */
package com.norvetor.app.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.path.android.jobqueue.JobManager;
import com.squareup.picasso.Picasso;
import com.norvetor.app.R;
import com.norvetor.app.NorvetorApplication;
import com.norvetor.app.activity.totem.TotemListAdapter;
import com.norvetor.app.event.AnalyticsEventJob;
import com.norvetor.app.event.FetchTotemsJob;
import com.norvetor.app.event.FlashSentEvent;
import com.norvetor.app.event.NeedMailEvent;
import com.norvetor.app.event.TotemsUpdatedEvent;
import com.norvetor.app.helper.NetworkHelper;
import com.norvetor.app.helper.SessionManager;
import com.norvetor.app.helper.TotemHelper;
import com.norvetor.app.helper.TotemHelper.Totem;
import com.norvetor.app.service.LocationService;
import com.norvetor.app.ui.FontLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * The activity is its own gesture listener; only onFling does real work, and the other callbacks
 * return true or do nothing.
 */
public class ScanActivity extends Activity implements GestureDetector.OnGestureListener {
    SessionManager session;
    boolean logged;
    TotemHelper totemHelper;

    /**
     * The same instance must go to bindService in onStart and to unbindService in onStop.
     */
    private ServiceConnection locationConnection = new ScanServiceConnection(this);
    LocationService locationService;
    /**
     * Set once scanQrCode has asked for location, so the next scan attempt goes ahead even without
     * a location fix.
     */
    boolean locationRequested = false;

    /**
     * Both fields are filled from the application's job manager in onCreate; updateUi queues its
     * work through jobManager.
     */
    JobManager jobQueue;
    JobManager jobManager;

    ProgressDialog progressDialog;

    // UI components
    Button inviteButton;
    LinearLayout flashLoggedLayout;
    ImageView logoutButton;
    ImageView backButton;
    TextView userNameView;
    TextView waitingText;
    ImageView userPicView;
    LinearLayout totemContainer;
    RelativeLayout mainLayout;
    ListView totemListView;
    TotemListAdapter totemAdapter;
    /**
     * Replaced by a new animation on every toggle.
     */
    Animation slideAnimation;
    GestureDetector gestureDetector;

    Typeface lobsterFont;

    Boolean userPictureLoaded = false;

    /**
     * Only starts StartActivity when no session is active; this activity is not finished, so the
     * code after the call keeps running.
     */
    private void requireLogin() {
        if (!session.isLoggedIn()) {
            startActivity(new Intent(getApplicationContext(), StartActivity.class));
        }
    }

    /**
     * Sizes the list container and pulls mainLayout up by the same amount, so the slid list keeps
     * its bottom on screen. Example: heightDp = 245 gives a 245dp container and a -245dp top
     * margin.
     */
    void setListHeight(int heightDp) {
        int mainTopMargin = 0;
        int linearTargetHeight;

        // when we slide the top of the list, the bottom of the list do not slide so we have to manage its height
        if (heightDp <= 5) {
            linearTargetHeight = dpToPx(5);
            mainTopMargin = 0;
        } else {
            linearTargetHeight = dpToPx(heightDp);
            mainTopMargin = dpToPx(heightDp) * -1;
        }
        ((ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams()).topMargin = mainTopMargin;
        totemContainer.getLayoutParams().height = linearTargetHeight;
        // The container's params are changed in place, so requestLayout is what makes the new
        // margin and height take effect.
        mainLayout.requestLayout();
    }

    private void handleIntent(Intent intent) {
        // Parse push payloads arrive as a JSON string in this extra; it is null for ordinary
        // launches, which then do nothing here.
        String pushData = intent.getStringExtra("com.parse.Data");
        String action = intent.getAction();
        // Only the update-question action with a payload opens a totem; any other intent carrying
        // a payload goes to FeedActivity.
        if (action != null && action.equals("com.norvetor.app.COMMAND_UPDATE_QUESTION") && pushData != null) {
            try {
                JSONObject customData = new JSONObject(pushData);
                String totemId = customData.optString("id");
                // optString yields an empty string for a missing id, so such a push is dropped; a
                // null from findTotem is dropped too.
                if (!totemId.isEmpty()) {
                    Totem totem = new TotemHelper(this).findTotem(totemId);
                    if (totem != null) {
                        openTotem(totem);
                    }
                }
            } catch (JSONException e) {
                // Malformed payload JSON is logged as an analytics event with the raw payload and
                // otherwise ignored.
                AnalyticsEventJob.logEvent("parse start flash from intent : no data", "error parse", pushData, null);
            }
        } else if (pushData != null) {
            startActivity(new Intent(this, FeedActivity.class));
        }
    }

    void openTotem(Totem totem) {
        // initialized is a string flag: "false" sends the user to set the totem up, "true" opens
        // it, and any other value counts as unconfirmed. It must be non-null, since equals is
        // called on it.
        if (totem.initialized.equals("false")) {
            // Totem not initialized
            if (!NetworkHelper.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.errorNoInternet, Toast.LENGTH_LONG).show();
                return;
            }

            AnalyticsEventJob.logEvent("not initialized", "created scan");

            Intent initActivity = new Intent(this, InitActivity.class);
            // InitActivity receives only the id and the picture, not the whole totem.
            initActivity.putExtra("totemId", totem.id);
            initActivity.putExtra("picture", totem.picture);
            startActivity(initActivity);
        } else if (totem.initialized.equals("true")) {
            AnalyticsEventJob.logEvent("initialized", "created scan");
            // memberInitialized chooses between opening the totem directly and asking the user to
            // join it first; both targets receive the whole totem and the logged flag.
            if (totem.memberInitialized.equals("true")) {
                AnalyticsEventJob.logEvent("member initialized", "created scan");

                // Open TOTEM - Member initialized
                Intent intent = new Intent(this, FlashActivity.class);
                intent.putExtra("totem", totem);
                intent.putExtra("logged", logged);
                startActivity(intent);
            } else {
                // Open TOTEM - Initialize member
                AnalyticsEventJob.logEvent("member not initialized", "created scan");
                Intent totemIntent = new Intent(this, EnterTribuActivity.class);
                totemIntent.putExtra("totem", totem);
                totemIntent.putExtra("logged", logged);
                startActivity(totemIntent);
            }
        } else {
            // Totem unavailable (not confirmed by email)
            AnalyticsEventJob.logEvent("not initialized", "trace scan");
            Toast.makeText(this, R.string.initTotemResendEmail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * close selects the direction, and only opening is logged. A fresh 350 ms eased animation is
     * built each time, mainLayout is drawn on a hardware layer while it runs, and
     * ScanFadeOutListener gets its callbacks.
     */
    private void toggleTotemList(boolean close) {
        if (!close) {
            AnalyticsEventJob.logEvent("display totem list", "scan activity");
        }
        slideAnimation = new ScanTotemListAnimation(this, close);
        slideAnimation.setDuration(350);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimation.setAnimationListener(new ScanFadeOutListener(this));
        mainLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mainLayout.startAnimation(slideAnimation);
    }

    private int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 5dp gives
        // 7.5 + 0.5 = 8px; at density 2, 245dp gives 490px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Runs on every resume. Each time the screen returns it queues a fresh FetchTotemsJob, reloads
     * the cached list, binds the listeners again and recounts the waiting jobs.
     */
    private void updateUi() {
        backButton.setBackgroundColor(Color.TRANSPARENT);
        logoutButton.setBackgroundColor(Color.TRANSPARENT);

        // An empty string is passed when no email is stored.
        jobManager.addJob(new FetchTotemsJob(session.getPref("email", "")));

        flashLoggedLayout.setVisibility(View.VISIBLE);
        inviteButton.setVisibility(View.VISIBLE);
        logoutButton.setVisibility(View.VISIBLE);

        userNameView.setTypeface(lobsterFont);
        inviteButton.setTypeface(lobsterFont);

        userNameView.setText(session.getPref("firstname", ""));
        String profilePictureUrl = session.getProfilePictureUrl();
        // An empty URL means no picture, and Picasso is skipped; the getter must not return null
        // here.
        if (!profilePictureUrl.isEmpty()) {
            Picasso.with(getApplicationContext()).load(profilePictureUrl).into(userPictureTarget);
        }

        // The list starts collapsed at the 5dp height that onFling checks for before it expands
        // the list.
        setListHeight(5); // Initialize the bottom of list part
        loadTotemList();
        bindClickListeners();
        updateWaitingBadge();
    }

    private void bindClickListeners() {
        inviteButton.setOnClickListener(new ScanCancelListener(this));
        flashLoggedLayout.setOnClickListener(new ScanConfirmListener(this));
        logoutButton.setOnClickListener(new ScanMenuClickListener(this));
        backButton.setOnClickListener(new ScanBackListener(this));
    }

    private void updateWaitingBadge() {
        // Refresh the pending messages count when returning to this activity
        waitingText.setTypeface(lobsterFont);
        int count = NorvetorApplication.getInstance().getJobManager().count();
        if (count > 0) {
            // getQuantityString picks the plural form for count and also inserts count into it, so
            // a count of 1 selects the singular form with 1 filled in.
            String label = getResources().getQuantityString(R.plurals.message_waiting, count, count);
            waitingText.setText(label);
            waitingText.setVisibility(View.VISIBLE);
        } else {
            waitingText.setVisibility(View.GONE);
        }
    }

    /**
     * The scan starts when the bound service has a location, the platform reports location as
     * available, or a request was already made. Otherwise the first call only asks for location
     * and sets locationRequested, so a second call scans regardless.
     */
    final void scanQrCode() {
        if ((locationService != null && locationService.getLocation() != null) || LocationService.isLocationAvailable(this) || locationRequested) {
            new IntentIntegrator(this).initiateScan();
        } else {
            LocationService.requestLocation(this);
            locationRequested = true;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Swipes do nothing while logged out or while the list is empty.
        if (session.isLoggedIn() && totemAdapter.getCount() != 0) {
            boolean closed;
            boolean opened;
            float lastYDestination;
            float lastYStart;

            // each list item is 60dp high, the collapsed container is 5dp high
            closed = totemContainer.getLayoutParams().height == dpToPx((totemAdapter.getCount() * 60) + 5);
            opened = totemContainer.getLayoutParams().height == dpToPx(5);
            lastYStart = e1.getY();
            lastYDestination = e2.getY();

            // The start-minus-end test needs the finger to move more than 6 pixels upward;
            // collapsing has no direction check.
            if (lastYStart - lastYDestination > 6 && opened) {
                // upward swipe while the list is collapsed: expand it
                toggleTotemList(false);
            } else if (closed) {
                // list is fully expanded: collapse it
                toggleTotemList(true);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        requireLogin();
        // Because the state is rebuilt on each resume, new totems and pending jobs from other
        // screens show up on return.
        updateUi();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent locationInt = new Intent(this, LocationService.class);
        // BIND_AUTO_CREATE creates the location service if needed; the binding lasts until the
        // matching unbind in onStop.
        bindService(locationInt, locationConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(locationConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the register at the end of onCreate, so the bus stops delivering events to
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls onEventMainThread methods on the UI thread, so the toast can be shown
     * directly before the notification with id 901 is removed.
     */
    public void onEventMainThread(FlashSentEvent event) {
        Toast.makeText(this, R.string.event_all_flash_sent, Toast.LENGTH_LONG).show();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(901);
    }

    /**
     * Same pattern for the event saying confirmation is needed, cancelling the notification with
     * id 902.
     */
    public void onEventMainThread(NeedMailEvent event) {
        Toast.makeText(this, R.string.event_flash_needs_confirmation, Toast.LENGTH_LONG).show();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(902);
    }

    public void onEventMainThread(TotemsUpdatedEvent event) {
        // The event is ignored while logged out; otherwise the list is rebuilt from the cached
        // JSON.
        if (session.isLoggedIn()) {
            loadTotemList();
        }
    }

    private void loadTotemList() {
        // Load totems liste from local storage
        SharedPreferences prefs = getSharedPreferences("pref_file_totem_list", Context.MODE_PRIVATE);
        // With no cached list the adapter keeps its current contents.
        if (prefs.contains("list_json")) {
            String json = prefs.getString("list_json", "");
            try {
                // Clearing first makes each load replace the list instead of appending duplicates.
                totemAdapter.clear();
                JSONObject reader = new JSONObject(json);
                JSONArray resultJson = reader.getJSONArray("totems");
                for (int i = 0; i < resultJson.length(); i++) {
                    JSONObject nodeJson = resultJson.getJSONObject(i);
                    Totem node = new Totem();
                    // getString throws when uid is missing. Control then goes to the catch, which
                    // empties the whole list, including entries already added.
                    node.id = nodeJson.getString("uid");

                    // Get data from local DB is possible
                    Totem localTotem = totemHelper.findTotem(node.id);
                    // A local record wins over server data. Server-only totems are marked
                    // member-initialized, so when initialized is "true" openTotem sends them
                    // straight to FlashActivity.
                    if (localTotem == null) {
                        // Otherwise, we create a new node from server data
                        node.name = nodeJson.optString("totemName");
                        node.initialized = nodeJson.optString("initialized");
                        node.picture = nodeJson.optString("img");
                        node.question = nodeJson.optString("question");
                        node.memberInitialized = "true";
                        node.background = nodeJson.optString("totemBackground");
                        node.url = node.buildUrl();
                    } else {
                        node = localTotem;
                    }
                    totemAdapter.add(node);
                }
                // A single notify after the loop redraws the list once instead of once per item.
                totemAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // Clear the list
                totemAdapter.clear();
                totemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Runs for every activity result, including a cancelled scan, so the event is logged and
        // the dialog is shown each time.
        AnalyticsEventJob.logEvent("QRCode readed", "created scan");
        progressDialog = ProgressDialog.show(this, "", getString(R.string.totemfetch_flashed), true);
        String url = null;
        IntentResult scanner = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // A null result, null contents or contents that are blank after trimming all leave url
        // null.
        if (scanner != null && scanner.getContents() != null && !scanner.getContents().trim().isEmpty()) {
            url = scanner.getContents().trim();
        }
        // Only a valid URL leads to a fetch, and the dialog stays up while fetchTotem runs with
        // ScanTotemCallback; in every other case the dialog is dismissed here.
        if (url != null && NetworkHelper.isValidUrl(url)) {
            totemHelper.fetchTotem(ScanActivity.this, url, new ScanTotemCallback(this));
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Forward every touch to the gesture detector in order to detect swipes
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        // The detector's result is ignored and every event goes on to normal dispatch, so list
        // taps and buttons still work while swipes are watched.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Replaces the default exit animation with a fade.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent localIntent = getIntent();
        if (localIntent != null) {
            // The launching intent is handled before the session or the layout exists;
            // handleIntent and openTotem only start activities or show toasts, so they need
            // neither.
            handleIntent(localIntent);
        }
        session = new SessionManager(this);
        requireLogin();

        // Get fonts
        lobsterFont = FontLoader.getTypeface("fonts/LobsterTwo-Regular.ttf", this);
        // Views are looked up only after setContentView has inflated the layout.
        setContentView(R.layout.activity_scan);
        logoutButton = (ImageView) findViewById(R.id.btn_logout);
        backButton = (ImageView) findViewById(R.id.btn_back);
        inviteButton = (Button) findViewById(R.id.flash_invite);
        flashLoggedLayout = (LinearLayout) findViewById(R.id.flashLogged);
        userNameView = (TextView) findViewById(R.id.flashUser);
        userPicView = (ImageView) findViewById(R.id.userPic);
        waitingText = (TextView) findViewById(R.id.text_waiting);
        totemContainer = (LinearLayout) findViewById(R.id.container_my_totem);
        mainLayout = (RelativeLayout) findViewById(R.id.scan_main_layout);
        totemListView = (ListView) findViewById(R.id.list_totems);

        totemAdapter = new TotemListAdapter(this, getLayoutInflater());

        totemListView.setAdapter(totemAdapter);
        totemListView.setOnItemClickListener(new TotemItemClickListener(this));

        // Add gesture listener
        gestureDetector = new GestureDetector(this, this);

        // Database and async tasks handling
        totemHelper = new TotemHelper(this);
        jobQueue = NorvetorApplication.getInstance().getJobManager();
        jobManager = NorvetorApplication.getInstance().getJobManager();

        // Registration comes last, once totemAdapter exists, since a TotemsUpdatedEvent reloads
        // the list into it.
        EventBus.getDefault().register(this);
    }

    /**
     * Picasso holds targets only weakly, so keeping this one in a field keeps the profile picture
     * load alive.
     */
    private com.squareup.picasso.Target userPictureTarget = new ScanPictureLoadCallback(this);
}
