/*
 * Fetches, checks and releases offline DRM licenses through Android MediaDrm, keeping each
 * license's key set ID in a local database keyed by a caller-chosen content ID. To store a
 * license, RequestAndStoreLicenseBeforePlayPack validates its input, creates the database manager
 * and the MediaDrm object once and caches them in fields guarded by done flags, opens a session
 * (provisioning the device and retrying once if needed), posts an offline key request to the
 * license server, hands the response to the CDM, records the returned key set ID and closes the
 * session. Deletion looks up the stored key set ID, posts a release request and then removes the
 * database row. parseMPD pulls PSSH data out of a local MPD file to supply as schemeData. The last
 * failure is kept in a status field and a message string; observers are notified only when the
 * status goes through setOfflineDRMStatus.
 */
package com.ixsavex.android.exoplayer2.drm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import com.ixsavex.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.ixsavex.android.exoplayer2.util.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Observable;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OfflineKeyManager extends Observable {

    /**
     * Never null once the constructor returns; it is handed to the database manager when that is
     * created.
     */
    private final Context m_context; // reference of calling context
    /**
     * Created by InitMediaDRM and reused by both the store and delete paths while
     * m_InitMediaDRMdone is true.
     */
    private MediaDrm mediaDrm;
    /**
     * Set by InitSession and reset to null by Close, so null means no session is open.
     */
    private byte[] sessionId;
    /**
     * Init data for the offline key request; on SDK levels below 21 setSchemeData replaces it with
     * the PSSH scheme-specific payload.
     */
    private byte[] schemeData;
    /**
     * Created on demand by InitDBManager; maps a content ID to the key set ID the CDM returned for
     * it.
     */
    WidevineKeySetIdDBManager dbmgr;
    /**
     * Content ID under which onKeyResponse stores the key set ID, so it must be set before
     * GenerateKeyRequest runs.
     */
    String m_contentID;
    /**
     * Last error text, empty until a failure sets it; GenerateKeyRequest writes "Error : " plus
     * the exception and then overwrites it with the exception message.
     */
    private String message ="";
    MediaDrm.KeyRequest keyRequest;
    /**
     * Fallback target for executeKeyRequest when the key request carries no default URL.
     */
    private String licenseURL;
    /**
     * Together with a non-null dbmgr, makes InitDBManager return early instead of building a new
     * manager.
     */
    boolean m_DBinitdone=false;
    /**
     * Together with a non-null mediaDrm, makes InitMediaDRM reuse the existing object.
     */
    boolean m_InitMediaDRMdone=false;

    /**
     * DRM scheme UUID used to create every MediaDrm here, to tag network requests, and to pick the
     * matching box in PSSH parsing.
     */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL,
            0xA3C827DCD51D21EDL);

    /**
     * Null until a failure sets it; most paths assign it directly, which does not notify
     * observers.
     */
    private OfflineDrmStatus mOfflineDRMStatus;

    /**
     * Failure codes placed in mOfflineDRMStatus so callers can see why the last operation failed.
     */
    public enum OfflineDrmStatus {
        E_MPD_FILE_NOT_FOUND,
        E_REQUESTED_URL_NOT_PROPER,
        E_INTERNET_NOT_AVAILABLE,
        E_REQUESTED_URL_NOT_FOUND,
        E_CONTAINT_ID_NOT_PROPER,
        E_SCHEMA_DATA_NOT_PROPER,
        E_LICENCE_KEY_REQUIRED,
        E_LICENCE_KEY_NOT_AVAILABLE,
        E_MEDIA_DRM_INIT_FAILED,
        E_UNSUPORTED_DRM_EXCEPTION,
        E_INIT_SESSION_FAILED,
        E_KEY_REQUEST_SENDING_FAILED,
        E_DEVICE_IS_NOT_PROVISNED,
        E_KEYSET_ID_IS_NULL,
        E_KEYSET_ID_ALREADY_AVAILABLE,
        E_MPD_FILE_IO_EXCEPTION,
        E_MPD_FILE_NOT_PROPER,
    }

    /**
     * Accepts any Context and only logs which kind it is; a null context is rejected with a plain
     * Exception.
     */
    public OfflineKeyManager(Context context) throws Exception {
        if(context != null){  //checking  whether given context is valid
            if(context instanceof Activity)
                Log.i("DRMoffline","provided context of Activity");
            else if(context instanceof Service)
                Log.i("DRMoffline","provided context of Service");
            else if(context instanceof Application)
                Log.i("DRMoffline","provided context of Application");
            m_context = context;
        }
        else{
            throw new Exception("provided context is null");
        }
    }

    public OfflineDrmStatus getOfflineDRMStatus() {
        return mOfflineDRMStatus;
    }
    /**
     * The argument must not be null because toString is called on it. setChanged has to run first,
     * since Observable.notifyObservers does nothing unless the changed flag is set.
     */
    public void setOfflineDRMStatus(OfflineDrmStatus Status) {
        mOfflineDRMStatus=Status;
        Log.d("DRMOffline","DRMOffline status value : " +Status.toString());
        setChanged();
        notifyObservers();
    }


    /**
     * This function checks whether the license is already stored for given contentID and requesting the License and storing that
     * to Device storage for play back later
     *
     * @param licenseURL     :License URL for DRM license license
     * @param contentID      :contentID which is provided while fetching the required license from DRM server.
     *                       For same content same contentID has to be provided.SO that player will get BenificialEffect of
     *                       stored licenses.
     * @param schemeData     :required data to generate the key request for fetching the license ,The schemeData can be
     *                       extracted using parseMPD function
     */
    public int RequestAndStoreLicenseBeforePlayPack(String licenseURL,String contentID,byte[] schemeData) {

        // Returns 0 on success and -1 on any failure; the reason is left in mOfflineDRMStatus or
        // message.
        Log.i("DRMoffline","RequestAndStoreLicenseBeforePlayPack called");
        // Only http and https URLs pass this check.
        if(!URLUtil.isNetworkUrl(licenseURL)) {
            Log.e("DRMoffline","format of license URL is not proper");
            return -1;
        }
        // A content ID that is empty after trimming counts as missing.
        if(contentID==null || "".equals(contentID.trim())) {
            Log.e("DRMoffline","value of contentID can't be null");
            return -1;
        }
        if(schemeData==null){
            Log.e("DRMoffline","schemeData is null");
            return -1;
        }

        // Stored before any network call so executeKeyRequest can fall back to it.
        this.licenseURL=licenseURL;
        if(-1 == InitDBManager()) {
            Log.e("DRMoffline","InitDBManager failed");
            return -1;
        }
        setContentID(contentID);
        // On old SDK levels this may swap the raw bytes for the PSSH payload.
        setSchemeData(schemeData);

        try{
            if(-1 == InitMediaDRM()) {
                Log.e("DRMoffline", "InitMediaDRM Failed");
                mOfflineDRMStatus=OfflineDrmStatus.E_MEDIA_DRM_INIT_FAILED;
                return -1;
            }
        }catch(UnsupportedDrmException e){
            mOfflineDRMStatus=OfflineDrmStatus.E_UNSUPORTED_DRM_EXCEPTION;
            setMessageValue(e.getMessage());
            if(e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                Log.e("DRMoffline", e.getMessage() + "REASON_UNSUPPORTED_SCHEME");
                return -1;
            }
            else if(e.reason == UnsupportedDrmException.REASON_INSTANTIATION_ERROR) {
                Log.e("DRMoffline", e.getMessage() + "REASON_INSTANTIATION_ERROR");
                return -1;
            }
        }

        // Opening the session may trigger a provisioning round trip with its own server request.
        if(-1 == InitSession()) {
            mOfflineDRMStatus=OfflineDrmStatus.E_INIT_SESSION_FAILED;
            Log.e("DRMoffline", "InitSession Failed");
            return -1;
        }
        // Posts the key request, stores the key set ID, and fails on a duplicate content ID; the
        // session is closed whether this succeeds or fails.
        if(-1 == GenerateKeyRequest()) {
            Log.e("DRMoffline", "GenerateKeyRequest Failed" + message);
            Close();
            return -1;
        }

        Close();
        return 0;
    }


    /**
     * This function checks whether the license is already stored for given contentID
     *
     * @param contentID      : contentID which is provided while fetching the required license from DRM server.
     * @return               : true if a License is stored for given contentID, false otherwise
     */
    public boolean CheckLicenseStoredForThisContent(String contentID){
        // Reports only whether a key set ID row exists in the local database; MediaDrm is not
        // consulted, so the stored license itself is not checked.
        if(contentID==null || "".equals(contentID.trim())) {
            Log.w("DRMoffline","Content id can't be null");
            return false;
        }
        if(-1 == InitDBManager()) {
            Log.e("DRMoffline","InitDBManager failed");
            return false;
        }
        byte[] KeySetID=dbmgr.getKeySetID(contentID);
        if(KeySetID==null) {
            Log.i("DRMoffline", "There is no KeySetID stored in Local DB for this ContentID:" + contentID);
            return false;
        }
        Log.i("DRMoffline","Content id is available for this contentid "+contentID);
        return true;
    }

    /**
     * This function deletes the License which is stored for given contentID from Device storage.
     *
     * @param contentID     :contentID which is provided while fetching the required license from DRM server.
     *                       For same content same contentID has to be provided.
     * @return              :returns the status of operation
     *                       0:for successful
     *                       1:licence not available for the given contentID
     *                       -1 :for failed
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int DeleteLicenseForThisContentID(String contentID) {
        // Returns 0 once the license is released and its row removed, 1 when no row exists, and -1
        // when MediaDrm setup, the server call or the CDM release fails.
        Log.i("DRMoffline", "Delete LicenseForThis ContentID:" + contentID);
        byte[] KeySetID;
        if(-1 == InitDBManager()) {
            Log.e("DRMoffline","InitDBManager failed");
            return -1;
        }
        // The lookup comes first so that content without a stored license never creates MediaDrm
        // or reaches the network.
        KeySetID=dbmgr.getKeySetID(contentID);
        if(KeySetID==null) {
            Log.w("DRMoffline", "There is no KeySetID stored in Local DB for this ContentID:" + contentID);
            return 1;
        }
        try{
            if(-1 == InitMediaDRM()) {
                Log.e("DRMoffline", "InitMediaDRM Failed");
                return -1;
            }
        }catch(UnsupportedDrmException e){
            if(e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                Log.e("DRMoffline", e.getMessage() + "REASON_UNSUPPORTED_SCHEME");
                return -1;
            }
            else if(e.reason == UnsupportedDrmException.REASON_INSTANTIATION_ERROR) {
                Log.e("DRMoffline", e.getMessage() + "REASON_INSTANTIATION_ERROR");
                return -1;
            }
        }catch (Exception e){
            Log.e("DRMOffline",e.getMessage()+e.getStackTrace());
        }

        MediaDrm.KeyRequest _keyRequest;
        try {
            Log.d("DRMoffline", "getKeyRequest is called for KEY_TYPE_RELEASE ");
            // A release request is keyed by the stored key set ID instead of a session ID and
            // carries no init data, so no session is opened on this path.
            _keyRequest=mediaDrm.getKeyRequest(KeySetID,null,"video/mp4", MediaDrm.KEY_TYPE_RELEASE, null );
            Log.d("DRMOffline","_keyRequest value : " +_keyRequest);
            if (_keyRequest==null){
                Log.e("DRMoffline","getKeyRequest for KEY_TYPE_RELEASE Failed");
                return -1;
            }
        }catch(NotProvisionedException e){
            Log.e("DRMoffline",e.getMessage()+"Device is not Provisned," +
                    "some issue in function calling sequence As this function must be called after Device got provisned");
            return -1;
        }

        byte[] response;
        try {
            Log.d("DRMoffline", "Key request KEY_TYPE_RELEASE sending to Server");
            // Uses the same transport as license fetching, falling back to licenseURL if the
            // request has no default URL.
            response = executeKeyRequest(WIDEVINE_UUID, _keyRequest);
        } catch (Exception e) {
            Log.e("DRMoffline", "Key request sending to Server failed");
            return -1;
        }

        try {
            Log.d("DRMoffline", "deleting License from system");
            // Passing the key set ID back with the server response completes the release inside
            // the CDM.
            mediaDrm.provideKeyResponse(KeySetID, response);
        } catch (Exception e) {
            Log.e("DRMoffline", "Something went wrong while deleting License from system");
            return -1;
        }
        // The local record is removed only after the release round trip, so that a failed
        // release keeps it for another try.
        if(dbmgr.deleteKeySetID(contentID)==0) {
            Log.w("DRMoffline", "There is no records in Local DB for this ContentID for deletion:" + contentID);
            return 1;
        }
        Log.d("DRMoffline", "License successfully deleted from system For ContentID:" + contentID);
        return 0;
    }

    /**
     * This function initializes the DB manger for storage and retrieval purpose for KeySetID
     *
     *
     */
    public int InitDBManager() {
        // Makes repeated calls cheap, since every public entry point calls this first.
        if(m_DBinitdone && dbmgr!=null){
            Log.i("DRMoffline","InitDBManager was already Done");
            return 0;
        }
        Log.i("DRMoffline","InitDBManager called");
        dbmgr = new WidevineKeySetIdDBManager(m_context);
        if(dbmgr==null){
            Log.e("DRMoffline","WidevineKeySetIdDBManager could not initialized");
            return -1;
        }
        m_DBinitdone=true;
        return 0;
    }

    public void setContentID(String contentid){
        m_contentID=contentid;
    }

    /**
     * Maps UnsupportedSchemeException to REASON_UNSUPPORTED_SCHEME and any other construction
     * failure to REASON_INSTANTIATION_ERROR, and marks the object as done only after it exists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private int InitMediaDRM() throws UnsupportedDrmException {
        if(m_InitMediaDRMdone && mediaDrm!=null){
            Log.d("DRMoffline","InitMediaDRM was already done, No need to re-create it");
            return 0;
        }
        try {
            Log.i("DRMoffline", "InitMediaDRM called");
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
        }catch (UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }
        if(mediaDrm==null)
            return -1;

        m_InitMediaDRMdone=true;
        Log.i("DRMoffline", "MediaDrm Object created");
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private int InitSession(){
        Log.i("DRMoffline", " InitSession called");
        try{
            Log.i("DRMoffline", " mediaDrm openSession called");
            sessionId = mediaDrm.openSession();
        } catch (NotProvisionedException e){
            Log.w("DRMoffline", "Device is Not Provisioned;calling postProvisionRequest");
            try{
                if(-1 == postProvisionRequest()) {
                    Log.e("DRMoffline", " Provisining Failed");
                    return -1;
                }
                else {
                    Log.i("DRMoffline", " Provisioning Done;mediaDrm openSession calling again");
                    sessionId = mediaDrm.openSession();
                }
            }
            catch (Exception e1){
                Log.e("DRMoffline", e1.getMessage() + " Provisining Failed");
                return -1;
            }
        }
        catch (Exception e){
            Log.e("DRMoffline", e.getMessage() + " openSession Failed");
            return -1;
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private int postProvisionRequest() {
        Log.i("DRMoffline", "calling mediaDrm getProvisionRequest");
        MediaDrm.ProvisionRequest request = mediaDrm.getProvisionRequest();
        try{
            Log.i("DRMoffline", "sending ProvisionRequest to server");
            byte[] response = executeProvisionRequest(WIDEVINE_UUID, request);
            try{
                Log.i("DRMoffline", "response recived from server; Now calling mediaDrm provideProvisionResponse");
                mediaDrm.provideProvisionResponse(response);
                return 0;
            }
            catch (DeniedByServerException e) {
                Log.e("DRMoffline", e.getMessage() + " provisioning server or key server denies a certficate or license for a device");
                return -1;
            }
        }
        catch (IOException e){
            Log.e("DRMoffline", e.getMessage() + " executeProvisionRequest responded IOException");
            return -1;
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request)
            throws IOException {
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return Util.executePost(url, null, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void Close(){
        Log.i("DRMoffline", "mediaDrm closeSession called");
        if (sessionId != null) {
            mediaDrm.closeSession(sessionId);
            sessionId = null;
        }
    }

    /**
     * The payload replaces the input only if parsing finds a box for this scheme; otherwise the
     * raw bytes are kept unchanged.
     */
    private void setSchemeData(byte[] schemeData){
        this.schemeData = schemeData;
        if (Util.SDK_INT < 21) {
            Log.d("DRMoffline", "SDK_INT < 21,Prior to L the Widevine CDM required data to be extracted from the PSSH atom");
            // Prior to L the Widevine CDM required data to be extracted from the PSSH atom.
            byte[] psshData = PsshAtomUtil.parseSchemeSpecificData(this.schemeData, WIDEVINE_UUID);
            if (psshData != null) {
                this.schemeData = psshData;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private int GenerateKeyRequest() {
        byte[] response;
        try {
                Log.d("DRMoffline", "key is Not stored for this content,mediaDrm getKeyRequest called");
                keyRequest=mediaDrm.getKeyRequest(sessionId, schemeData,"video/mp4", MediaDrm.KEY_TYPE_OFFLINE, null );
                try {
                    Log.d("DRMoffline", "Key request sending to Server");
                    response = executeKeyRequest(WIDEVINE_UUID, keyRequest);
                } catch (Exception e) {
                    message = "Error : " + e;
                    mOfflineDRMStatus=OfflineDrmStatus.E_KEY_REQUEST_SENDING_FAILED;
                    setMessageValue(e.getMessage());
                    Log.e("DRMoffline", "Key request sending to Server failed"+e);
                    return -1;
                }
            }catch(NotProvisionedException e) {
                Log.e("DRMoffline",e.getMessage()+"Device is not Provisned," +
                        "some issue in function calling sequence As this function must be called after Device got provisned");
                mOfflineDRMStatus=OfflineDrmStatus.E_DEVICE_IS_NOT_PROVISNED;
                setMessageValue(e.getMessage());
                return -1;
            }
        if(-1 == onKeyResponse(response))
            return -1;
        return 0;
        }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private int onKeyResponse(Object response) {

        try {
            byte[] KeySetId;
            Log.d("DRMoffline", "requesting keysetID for the contentID:" + m_contentID + " from CDM");
            KeySetId = mediaDrm.provideKeyResponse(sessionId, (byte[]) response);

            if(KeySetId==null){
                Log.d("DRMoffline","keySetId provided by CDM is null,something is wrong,hence Can't store keySetID in DB");
                mOfflineDRMStatus=OfflineDrmStatus.E_KEYSET_ID_IS_NULL;
                return -1;
            }
            else{
                Log.d("DRMoffline","keySetId provided by CDM,going to store contentID:"+m_contentID+"  in local DB" + m_contentID);
                if(dbmgr.getKeySetID(m_contentID)==null){
                    dbmgr.addKeySetID(m_contentID, KeySetId);
                    Log.d("DRMoffline","keySetId stored in local DB");
                    return 0;
                }
                else{
                    Log.d("DRMoffline","keySetId already available in local DB");
                    mOfflineDRMStatus=OfflineDrmStatus.E_KEYSET_ID_ALREADY_AVAILABLE;
                    return -1;
                }
            }
        } catch (Exception e) {
            Log.e("DRMoffline","Something went wrong while storing KeySetID");
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        Log.d("DRMoffline","executeKeyRequest called");
        String url = request.getDefaultUrl();
        if (TextUtils.isEmpty(url)) {
            url = licenseURL;
            Log.d("DRMoffline","executeKeyRequest called"+url);
        }

        byte[] drmRequest = request.getData();
        Log.d("DRMoffline","executeKeyRequest called"+drmRequest);
        return Util.executePost(url, drmRequest, Collections.singletonMap("Content-Type", "text/plain"));
    }
    public String getMessageValue() {
        return message;
    }

    public void setMessageValue(String message) {
        this.message = message;
    }

    /**
     * This function extracts the required data from mpd file.
     *
     * @param filepath      : complete path where mpd file is available
     * @return              : requested data

     */
    public byte[] parseMPD(String filepath){
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(filepath);
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            // The factory default leaves namespace processing off, so getName returns the prefixed
            // name cenc:pssh that the end-tag test compares against.
            xmlPullParser.setInput(stream, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            String mimetype=null;
            String finalSchemeData = null;
            do
            {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String elemName = xmlPullParser.getName();
                        // A Representation without a mimeType attribute resets mimetype to null,
                        // so a pssh that follows it is ignored.
                        if (elemName.equalsIgnoreCase("Representation")) {
                            mimetype=xmlPullParser.getAttributeValue(null, "mimeType");
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Holds only the latest text event, which for an element like cenc:pssh
                        // with a text body is that text at its end tag.
                        finalSchemeData=xmlPullParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        elemName = xmlPullParser.getName();
                        if(elemName.equalsIgnoreCase("cenc:pssh") && mimetype!=null && mimetype.equalsIgnoreCase("video/mp4")){
                            Log.d("DRM","elemName:"+elemName+" mimetype:"+mimetype+"schemeData:"+finalSchemeData);
                            return Base64.decode(finalSchemeData, Base64.DEFAULT);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (XmlPullParserException e) {
            // These failures go through setOfflineDRMStatus, so unlike most other paths they
            // notify observers.
            setOfflineDRMStatus(OfflineDrmStatus.E_MPD_FILE_NOT_PROPER);
            setMessageValue(e.getMessage());
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            setOfflineDRMStatus(OfflineDrmStatus.E_MPD_FILE_NOT_FOUND);
            setMessageValue(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            setOfflineDRMStatus(OfflineDrmStatus.E_MPD_FILE_IO_EXCEPTION);
            setMessageValue(e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return of decoded data, so the file stream
            // is always closed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
