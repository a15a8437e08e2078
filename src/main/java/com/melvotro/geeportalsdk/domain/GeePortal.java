package com.melvotro.geeportalsdk.domain;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melvotro.geeportalsdk.SdkProvider;
import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.melvotro.geeportalsdk.entity.PlaybackCompleteState;
import com.melvotro.geeportalsdk.entity.PortalConfig;
import com.melvotro.geeportalsdk.usecase.CheckAppVersionUseCase;
import com.melvotro.geeportalsdk.usecase.PlayMovieUseCase;
import com.melvotro.geeportalsdk.usecase.ResumePlaybackUseCase;
import com.melvotro.geeportalsdk.usecase.RetreivePortalUrlUseCase;
import com.melvotro.geeportalsdk.usecase.ReturnedFromPlayerUseCase;
import com.melvotro.geeportalsdk.wrapper.AsyncTaskWrapper;
import com.melvotro.geeportalsdk.wrapper.StringResourceWrapper;
import com.melvotro.geeportalsdk.wrapper.WebSocketWrapper;
import com.ixsavex.android.exoplayer2.util.ReleaseVersion;
import com.velratro.needle.Needle;

import javax.inject.Inject;

/**
 * Singleton Facade class for the SDK.
 * Also registers use cases and their callbacks.
 */
public class GeePortal
        implements PlayMovieUseCase.Observer,
        ReturnedFromPlayerUseCase.Observer,
        NetworkStateMonitor.Observer,
        ResumePlaybackUseCase.Observer,
        RetreivePortalUrlUseCase.Observer,
        CheckAppVersionUseCase.Observer,
        WebSocketMonitor.Observer {

    /**
     * Log tag shared by every message this class writes.
     */
    private static final String TAG = "GeeAirtimePlayerSDK";
    private static GeePortal sInstance;
    private static SdkProvider _sdkProvider;

    private GeePlaybackListener _playbackListener;
    private GeePortalConnectionListener _portalConnectionListener;
    private GeePortalUrlListener _portalUrlListener;

    private PlayMovieUseCase _playMovieUseCase;
    private ReturnedFromPlayerUseCase _returnedFromPlayerUseCase;
    private NetworkStateMonitor _networkStateMonitor;
    private ResumePlaybackUseCase _resumePlaybackUseCase;
    private RetreivePortalUrlUseCase _retrievePortalUrlUseCase;
    private CheckAppVersionUseCase _checkAppVersionUseCase;
    private RequestQueue _dccQueue;


    private int _websocketConnected = 0;
    /**
     * Static, so the visibility flags are shared by all GeePortal objects and readable through the
     * static getters.
     */
    private static int _movie_status=0;
    private static int _pa_status=0;

    /**
     * Fully qualified activity names returned by the getters at the end of the class.
     */
    private  final String MODULAR_ACTIVITY = "com.example.player.PlayerActivity";
    private  final String CLASSIC_ACTIVITY = "com.melvotro.geeportalsdk.ui.VideoPlayerActivity";
    private  final String PA_ACTIVITY = "com.melvotro.geeportalsdk.ui.PaActivity";
    /**
     * Static and readable without an instance; starts as the same "disable" literal that
     * connectToWebsockets passes to the wrapper.
     */
    private static String _lastState="disable";
    private static String Launch_Activity;

    @Inject
    WebSocketMonitor _webSocketMonitor;

    @Inject
    WebSocketWrapper _webSocketWrapper;

    @Inject
    AsyncTaskWrapper _asyncTaskWrapper;
    @Inject
    LogFileGenerator _logFileGenerator;
    @Inject
    VideoPlayerMonitor _videoPlayerMonitor;


    /**
     * * Sets up the dependency provider and initializes any listeners
     * *
     */
    public GeePortal() {
        // The provider is static, so it is created and registered with Needle once per process,
        // however many GeePortal objects are constructed.
        if (_sdkProvider == null) {
            _sdkProvider = new SdkProvider();
            Needle.inst("SDK").
                    registerProvider(_sdkProvider);
        }

        // The listener field is never null from construction on, so connection callbacks arriving
        // before registerConnectionListener have a target.
        _portalConnectionListener = new NullPortalConnectionListener();
    }

    /**
     * Singleton.
     * @return single instance of this class.
     */
    public static GeePortal getInstance() {
        // Returns null until initialise has finished; the constructor alone does not set it.
        return sInstance;
    }


    /**
     * * Initializes any listeners
     * *
     *
     * @param context Application context
     * @return single instance of this class.
     */
    public GeePortal initialise(Context context, String portalUrl, String paUrl) {
        // The context and default URLs are set up before inject and create, which build the
        // components below.
        _sdkProvider.setContext(context);

        Needle.inst("SDK").create(PortalConfig.class)
                .setDefaultPortalUrl(portalUrl, paUrl);

        // Fills the @Inject fields; _webSocketMonitor, _videoPlayerMonitor and _asyncTaskWrapper
        // are used further down, so this must come first.
        Needle.inst("SDK").inject(this);

        _playMovieUseCase = Needle.inst("SDK").create(PlayMovieUseCase.class)
                .setObserver(this);
        _returnedFromPlayerUseCase = Needle.inst("SDK").create(ReturnedFromPlayerUseCase.class)
                .setObserver(this);
        _networkStateMonitor = Needle.inst("SDK").create(NetworkStateMonitor.class)
                .setObserver(this);
        _resumePlaybackUseCase = Needle.inst("SDK").create(ResumePlaybackUseCase.class)
                .setObserver(this);
        _retrievePortalUrlUseCase = Needle.inst("SDK").create(RetreivePortalUrlUseCase.class)
                .setObserver(this);
        _checkAppVersionUseCase = Needle.inst("SDK").create(CheckAppVersionUseCase.class)
                .setObserver(this);
        _webSocketMonitor.setObserver(this);


/**
 * Starts the video player monitor.
 * *****/

       initVideoPlayerMonitor();


        /**
         * Connects to the Websockets,
         * Starts the connection in an Async Task
         * ****/

        connectToWebsockets();

        // Published only here, so getInstance() callers such as MovieSelector need initialise to
        // have completed.
        sInstance =  this;

        return getInstance();
    }


    /**
     * Register the connection listener.
     * @param listener application listener to invoke.
     * @return single instance of this class.
     */
    public GeePortal registerConnectionListener(GeePortalConnectionListener listener) {
        // Replaces any earlier listener. It also runs a version check and starts monitoring on
        // every call, so initialise must come first because both fields are null before it.
        _portalConnectionListener = listener;
        checkAppVersion();
        _networkStateMonitor.startMonitoring();
        return this;
    }

    /**
     * check for new APK
     */
    public void checkAppVersion() {
        _checkAppVersionUseCase.execute();
    }

    /**
     * Unregister the connection listener.
     * @param listener application listener - ignored - keeping our api the same
     * @return single instance of this class.
     */
    public GeePortal unregisterConnectionListener(GeePortalConnectionListener listener) {
        // The argument is ignored; whatever listener is current is swapped for the null listener.
        Log.d(TAG, "GeePortal- unregisterConnectionListener.");
        // Makes the call a no-op when initialise has not run yet.
        if (_networkStateMonitor == null) {
            Log.w(TAG, "_networkStateMonitor == null ; so returning ..");
            return this;
        }
        _portalConnectionListener = new NullPortalConnectionListener();
        _networkStateMonitor.stopMonitoring();
        Log.d(TAG, "unregisterConnectionListener - DONE");
        return this;
    }

    /**
     * Message from application to play the given movie.
     * @param uri from portal - contains relative path to movie.
     */
    public void playMovie(String uri, GeePlaybackListener playbackListener) {
        // Only the most recent listener receives playback callbacks; an earlier caller's listener
        // is dropped.
        _playbackListener = playbackListener;
        _playMovieUseCase.setUri(uri).execute();
    }


    /**
     * Resumes playback of the current movie.
     */
    public void resumePlayback(GeePlaybackListener playbackListener) {
        _playbackListener = playbackListener;
        _resumePlaybackUseCase.execute();
    }


    /**
     * Test if wifi to portal is valid.
     */
    public void checkPortalWifiConnected() {
        _networkStateMonitor.checkPortalConnection();
    }

    /**
     * Asynchronous - Makes a request for the portal URL.
     * @param listener where to put the portal URL.
     */
    public void getPortalUrl(GeePortalUrlListener listener) {
        _portalUrlListener = listener;
        _retrievePortalUrlUseCase.execute();
    }

    /**
     * Gets the sdk and player versions
     * @return string in the format: "V2.0.10 [internal SDK V1.2.3]"
     */
    public String getVersion() {
        return String.format("V%s [internal SDK V%s.%s.%s]",
                "2.0.10",
                ReleaseVersion.getMajor(),
                ReleaseVersion.getMinor(),
                ReleaseVersion.getRelease());
    }

    @Override
    public void onReturnedFromPlayer(PlaybackCompleteState playbackCompleteState) {
        _returnedFromPlayerUseCase.setPlaybackCompleteState(playbackCompleteState).execute();
    }

    @Override
    public void onManualLaunched(MovieDetails movieDetails) {
        // Requires a listener set by playMovie or resumePlayback; the field is null before either.
        _playbackListener.onNotLaunchedFromPortal(movieDetails);
    }

    @Override
    public void onDccCheckComplete(final MovieDetails movie, final String dccUrl, final String returnUrl) {
        Context context = _sdkProvider.getContext();
        // With no DCC URL or no context, completion is reported at once, without a request.
        if ((dccUrl != null) && (context != null)) {
            // The response body is ignored; success and failure both report completion with the
            // same arguments, so the launch always continues.
            StringRequest postRequest = new StringRequest(Request.Method.GET, dccUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            _playbackListener.onDccCheckComplete(movie, returnUrl);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            _playbackListener.onDccCheckComplete(movie, returnUrl);
                        }
                    }
            );

            // One Volley queue, built on the first check, serves every later one.
            if (_dccQueue == null) {
                _dccQueue = Volley.newRequestQueue(context);
            }
            _dccQueue.add(postRequest);

        } else {
            _playbackListener.onDccCheckComplete(movie, returnUrl);
        }

    }

    @Override
    public void onPlaybackError(int category, String error, String dccUrl) {
        String appendedError = error;
        // Only category 1 gets the translated no-wifi text prepended, for example "<no wifi
        // text>\n<error>". Other categories pass through unchanged.
        if (category == 1) {
            ErrorInterpreter errorInterpreter = new ErrorInterpreter(new StringResourceWrapper(_sdkProvider.getContext()));
            String noWifi = errorInterpreter.translate("NO_WIFI_CONNECTION_ERROR", "None");
            appendedError = noWifi + "\n" + error;
        }
        _playbackListener.onPlaybackError(category, appendedError, dccUrl);
    }

    @Override
    public void retrievalInProgress() {
        _playbackListener.retrievalInProgress();
    }


    @Override
    public void onPlaybackComplete(MovieDetails movieDetails) {
        _playbackListener.onPlaybackComplete(movieDetails);
    }

    @Override
    public void portalWifiConnected() {
        _portalConnectionListener.onPortalWifiConnected();
    }

    @Override
    public void portalWifiDisconnected() {
        _portalConnectionListener.onPortalWifiDisconnected();
    }

    @Override
    public void launchUrl(String portalUrl) {
        // Goes to the listener from the latest getPortalUrl call.
        _portalUrlListener.onPortalUrl(portalUrl);
    }


    public void setMovieStatus(int status) {


        _movie_status = status ;

    }

    public void setPaStatus(int status) {

        _pa_status = status;
    }

    /***
     * Method to determine if movie activity is visible
     * @return the movie activity status*/

    public static int movieActivityVisible() {

        return _movie_status;
    }


    /***
     * Method to determine if Pa Activity is visible
     * @return the PA activity status*/

    public static int paActivityVisible() {

        return _pa_status;
    }


    /**
     * Connects to Websockets , starts an Async Task to creates a websockets wrapper connection
     * Callbacks to disconnected and connected websocket in the websocket wrapper
     * **********/

    public void connectToWebsockets(){


            // The connected flag is read when the background task runs, not when it is queued.
            _asyncTaskWrapper.execute(new AsyncTaskWrapper.Callback() {
                @Override
                public void doInBackground() {

                    if(_websocketConnected==0){

                        // The PA URL is read from a new PortalConfig at run time, after any
                        // setDefaultPortalUrl done before this call.
                        _webSocketWrapper.connect(new PortalConfig().getPaFullUrl(),"disable");
                    }

                }
            });

    }


    /**
     * Disconnects from websockets through the websocket wrapper
     * *************/
    public void disconnectFromWebsockets(){
        // The wrapper is injected in initialise; before that, this returns quietly.
        if(_webSocketWrapper == null){
            Log.w(TAG, " _webSocketWrapper == null , so returning from here ... ");
            return;
        }
        _webSocketWrapper.disconnect();
        // Cleared here rather than when the socket's disconnect broadcast arrives, so that a
        // connectToWebsockets right after this call connects again.
        setWebsocketDisconnected();

    }

    @Override
    public void setWebsocketConnected() {

        // A 0/1 flag; repeated connected or disconnected callbacks leave it unchanged.
        if(_websocketConnected==0 ){
            _websocketConnected=1;
        }
    }

    @Override
    public void setWebsocketDisconnected() {
        if(_websocketConnected==1){
            _websocketConnected=0;
        }
    }

    public static String getLastState(){
        return _lastState;
    }

    public static void setLastState(String lastState){

        _lastState = lastState;
    }


    /**
     * Starts the video player monitor.
     * ***/
    private void initVideoPlayerMonitor() {

      _videoPlayerMonitor.start();
    }


    /**
     * allows apps to set the FQN of the launch activity
     * @param launch_Activity
     */
    @Deprecated
    public void setLaunchActivityFullName(String launch_Activity){
         // Static, so the value is shared by all instances.
         Launch_Activity =launch_Activity;
    }

    /**
     * gets the FQN of the launch activity
     * @return LaunchActivityFullName
     */
    @Deprecated
    public static String getLaunchActivityFullName() {
        return Launch_Activity;
    }

    /**
     * generate logfile geeatplog.txt in the location download
     */
    public void generateLogFile() {
        // Only writes the log file; see LogFileGenerator.
        _logFileGenerator.logAndSendViaIntent();
    }

    @Override
    public void newerVersionAvailable(String versionName, String versionCode, String url, String releaseNotes, String status) {
        _portalConnectionListener.newerVersionAvailable(versionName, versionCode, url, releaseNotes, status);
    }

    @Override
    public void newerVersionNotFound() {
        _portalConnectionListener.newerVersionNotFound();
    }

    /**
     * @return the canonical name of the  classic activity
     */
    public String getClassicActivityFullName() {
        return CLASSIC_ACTIVITY;
    }
    /**
     * @return the canonical name of the  modular activity
     */
    public String getModularActivityFullName() {
        return MODULAR_ACTIVITY;
    }
    /**
     * @return the canonical name of the  PA  activity
     */
    public String getPaActivityFullName() {
        return PA_ACTIVITY;
    }

}
