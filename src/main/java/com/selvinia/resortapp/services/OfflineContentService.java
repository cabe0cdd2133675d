/*
 * Downloads all offline content for one resort in three phases and reports progress and completion
 * to one bound client. A start intent with a resort id fills a set of list requests and runs them
 * through a Spice manager; each success callback removes its request from the set and calls
 * checkForCompletion, which, when the set is empty, builds the next phase: detail requests from
 * the rows the list phase stored, then a single image batch request, and finally reports success.
 * Any failure of a request in the current set cancels everything and reports failure. The request
 * set, phase flags and counters are shared by the start path, the Spice listener callbacks and a
 * handler that ticks every 100 ms once started; a stop intent or onDestroy ends the ticks.
 */
package com.selvinia.resortapp.services;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.CurrentMessage;
import com.selvinia.resortapp.models.FaqCategory;
import com.selvinia.resortapp.models.SelviniaActivity;
import com.selvinia.resortapp.models.MapLocation;
import com.selvinia.resortapp.models.Recommendation;
import com.selvinia.resortapp.models.Restaurant;
import com.selvinia.resortapp.net.ContactDetailRequest;
import com.selvinia.resortapp.net.CurrentMessageDetailRequest;
import com.selvinia.resortapp.net.CurrentMessageListRequest;
import com.selvinia.resortapp.net.FaqCategoryDetailRequest;
import com.selvinia.resortapp.net.FaqCategoryListRequest;
import com.selvinia.resortapp.net.SelviniaActivityDetailRequest;
import com.selvinia.resortapp.net.SelviniaActivityListRequest;
import com.selvinia.resortapp.net.SelviniaSpiceManager;
import com.selvinia.resortapp.net.LinkRecommendationListRequest;
import com.selvinia.resortapp.net.MapDetailRequest;
import com.selvinia.resortapp.net.MapLocationDetailRequest;
import com.selvinia.resortapp.net.RecommendationDetailRequest;
import com.selvinia.resortapp.net.RecommendationListRequest;
import com.selvinia.resortapp.net.ResortDetailRequest;
import com.selvinia.resortapp.net.ResortImageBatchRequest;
import com.selvinia.resortapp.net.ResortImpressionsRequest;
import com.selvinia.resortapp.net.RestaurantDetailRequest;
import com.selvinia.resortapp.net.RestaurantImpressionsRequest;
import com.selvinia.resortapp.net.RestaurantListRequest;
import com.selvinia.resortapp.net.WeatherForecastListRequest;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.SpiceServiceListener;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class OfflineContentService extends OrmLiteBaseService<DatabaseHelper> implements Commons, SpiceServiceListener {
    public static final String ACTION_START = "com.selvinia.resortapp.services.offline_content_service.start";
    public static final String ACTION_STOP_SERVICE = "com.selvinia.resortapp.services.offline_content_service.stop_service";
    public static final String RESORT_ID = "com.selvinia.resortapp.services.offline_content_service.resort_id";
    /**
     * Message code of the handler's repeating tick; used for sending, matching and removing it.
     */
    private static final Integer SHOW_STATUS_MESSAGES = 98765;

    private Integer resortId;
    private String TAG = this.getClass().getName();

    /**
     * processedRequests and requestCount are per phase and reset by startRequests; together with
     * the phase flags they give the overall percentage.
     */
    private int processedRequests;
    private int imageProgress;
    private int requestCount;
    /**
     * True from start() until completion, failure or stop; it blocks a second start while a run is
     * going.
     */
    private boolean isDownloading;
    private boolean listLoadingComplete;
    private boolean detailLoadingComplete;
    /**
     * Remembered so the handler's ticks report the last run as failed rather than succeeded.
     */
    private boolean downloadsFailed;

    /**
     * Holds only the current phase's unfinished requests; callbacks for requests not in it are
     * ignored.
     */
    private HashSet<SpiceRequest<?>> requests = new HashSet<SpiceRequest<?>>();
    private SelviniaSpiceManager spiceManager = new SelviniaSpiceManager(UncachedSpringAndroidSpiceService.class);
    private OfflineContentServiceCallback offlineContentServiceCallback;
    private final IBinder offlineContentServiceBinder = new OfflineContentServiceBinder();
    /**
     * The handler holds the service only weakly, so queued ticks do not hold the service itself.
     */
    private OfflineContentServiceProgressHandler handler = new OfflineContentServiceProgressHandler(this);
    /**
     * Kept to recognise the image batch in progress callbacks.
     */
    private ResortImageBatchRequest imageRequest;
    /**
     * Set in onDestroy so late success callbacks neither report progress nor start another phase.
     */
    private boolean isDestroyed;
    private boolean spiceManagerStopped;

    @Override
    public IBinder onBind(Intent intent) {
        return offlineContentServiceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.isDestroyed = false;

        if(!spiceManager.isStarted()) {
            spiceManager.start(this);
            spiceManager.addSpiceServiceListener(this);
        }
    }

    @Override
    public void onDestroy() {
        this.isDestroyed = true;

        if(spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }

        // Ends the tick loop, which otherwise keeps rescheduling itself.
        handler.removeMessages(SHOW_STATUS_MESSAGES);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent; such a start
        // does nothing.
        if(intent != null && intent.getAction() != null){
            String action = intent.getAction();

            if (action == null) {
                Log.d(TAG, "onStartCommand: Action is null");
            } else {
                if (action.equals(ACTION_START) && intent.hasExtra(RESORT_ID)) {
                    // get params
                    Bundle extras = intent.getExtras();

                    // Read as an int; every request of this run and the detail queries use this
                    // id.
                    this.resortId = extras.getInt(RESORT_ID);

                    start();
                }

                if (action.equals(ACTION_STOP_SERVICE)) {
                    stop();
                }
            }
        }

        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    private void start() {
        if(!isDownloading) {
            // A stop action stops the manager, and a bound client keeps this instance alive for
            // the next start, so the manager is started again here, as in onCreate. The flag is
            // asked, not isStarted(), which waits while the manager binds on this thread.
            if(spiceManagerStopped) {
                spiceManagerStopped = false;
                spiceManager.start(this);
                spiceManager.addSpiceServiceListener(this);
            }
            // Phase flags are cleared so checkForCompletion begins with the list phase.
            isDownloading = true;
            imageProgress = 0;
            listLoadingComplete = false;
            detailLoadingComplete = false;

            // refill the request array
            requests = new HashSet<SpiceRequest<?>>();

            // add the required download requests
            requests.add(new ContactDetailRequest(resortId));
            // The set is a HashSet, so a request equal to one already in it is not added again and
            // not counted.
            requests.add(new CurrentMessageListRequest(resortId));
            requests.add(new FaqCategoryListRequest(resortId));
            requests.add(new SelviniaActivityListRequest(resortId));
            requests.add(new RecommendationListRequest(resortId));
            requests.add(new LinkRecommendationListRequest(resortId));
            requests.add(new MapDetailRequest(resortId));
            requests.add(new ResortDetailRequest(resortId));
            requests.add(new ResortImpressionsRequest(resortId));
            requests.add(new RestaurantListRequest(resortId));
            requests.add(new WeatherForecastListRequest(resortId));

            // start the periodic status messages
            handler.sendEmptyMessage(SHOW_STATUS_MESSAGES);

            startRequests();
        }
    }

    private void startRequests() {
        // Counted before executing, so the percentage of this phase has a fixed denominator.
        requestCount = requests.size();
        processedRequests = 0;

        for(SpiceRequest<?> request: requests) {
            // With a null listener, results arrive only through the Spice service listener
            // callbacks below.
            spiceManager.execute(request, null);
        }

        // A phase without requests (a resort whose lists stored no rows) gets no callback, so it
        // is complete at once, counted as one finished request.
        if(requests.isEmpty()) {
            requestCount = processedRequests = 1;
            checkForCompletion(null);
        }
    }

    /**
     * Called after each success in the current phase and once for an empty phase; it updates the
     * percentage and, when the set is empty, advances to the next phase.
     */
    private void checkForCompletion(SpiceRequest<?> request) {
        if(!this.isDestroyed) {
            // Each phase is a third; for example, in the detail phase with 8 requests and 4 done,
            // 4/8/3 plus 1/3 for the finished list phase gives 0.5, reported as 50.
            double progress = this.processedRequests / (double) this.requestCount / (double) 3;

            if(this.listLoadingComplete) {
                progress += (double)1 / (double)3;
            }

            if(this.detailLoadingComplete) {
                progress += (double)1 / (double)3;
            }

            setProgress((int)Math.round(progress * 100));

            // Reached only when the last request of the phase has succeeded, since each success
            // removes its request first.
            if (requests.size() == 0) {
                if(!this.listLoadingComplete) {
                    this.listLoadingComplete = true;

                    // Each query selects this resort's rows by resort_id; a table with none adds
                    // no requests, and if all are empty startRequests completes the phase at once.
                    this.requests.clear();

                    // now start the detail downloads
                    // done so that all relevant links etc. have already been persisted
                    // add the required download requests
                    List<CurrentMessage> currentMessages = getHelper().getCurrentMessageRuntimeDao().queryForEq("resort_id", this.resortId);

                    if(!CollectionUtils.isEmpty(currentMessages)) {
                        for(CurrentMessage currentMessage: currentMessages) {
                            requests.add(new CurrentMessageDetailRequest(currentMessage.getId()));
                        }
                    }

                    List<SelviniaActivity> activities = getHelper().getSelviniaActivityRuntimeDao().queryForEq("resort_id", this.resortId);

                    if(!CollectionUtils.isEmpty(activities)) {
                        for(SelviniaActivity activity: activities) {
                            requests.add(new SelviniaActivityDetailRequest(activity.getId()));
                        }
                    }

                    List<Recommendation> recommendations = getHelper().getRecommendationRuntimeDao().queryForEq("resort_id", this.resortId);

                    if(!CollectionUtils.isEmpty(recommendations)) {
                        for(Recommendation recommendation: recommendations) {
                            requests.add(new RecommendationDetailRequest(recommendation.getId()));
                        }
                    }

                    List<MapLocation> mapLocations = getHelper().getMapLocationRuntimeDao().queryForEq("resort_id", this.resortId);

                    if(!CollectionUtils.isEmpty(mapLocations)) {
                        for(MapLocation mapLocation: mapLocations) {
                            requests.add(new MapLocationDetailRequest(mapLocation.getId()));
                        }
                    }

                    List<FaqCategory> faqCategories = getHelper().getFaqCategoryRuntimeDao().queryForEq("resort_id", this.resortId);

                    if(!CollectionUtils.isEmpty(faqCategories)) {
                        for(FaqCategory faqCategory: faqCategories) {
                            // FAQ details are keyed by resort id and category id, unlike the
                            // others, which use only the row id.
                            requests.add(new FaqCategoryDetailRequest(resortId, faqCategory.getFaqCategoryId()));
                        }
                    }

                    List<Restaurant> restaurants = getHelper().getRestaurantRuntimeDao().queryForEq("resort_id", this.resortId);

                    if(!CollectionUtils.isEmpty(restaurants)) {
                        for(Restaurant restaurant: restaurants) {
                            // Each restaurant gives two requests, its detail and its impressions.
                            requests.add(new RestaurantDetailRequest(restaurant.getId()));
                            requests.add(new RestaurantImpressionsRequest(restaurant.getId()));
                        }
                    }

                    startRequests();
                } else {
                    if(!this.detailLoadingComplete) {
                        this.detailLoadingComplete = true;

                        this.requests.clear();

                        // now load all the images
                        this.imageRequest = new ResortImageBatchRequest(this.resortId);

                        // The image phase has one request, so its share moves from about 67 toward
                        // 100 through the progress callbacks below.
                        requests.add(this.imageRequest);

                        startRequests();
                    } else {
                        // Reached after the image batch succeeds, as both earlier phases are
                        // marked complete.
                        downloadsCompleted(true);
                    }
                }

            }
        }
    }

    /**
     * Cancels requests, stops the manager and the tick loop, then asks the system to stop the
     * service.
     */
    private void stop() {
        cancelAllDownloads();

        if(spiceManager.isStarted()) {
            spiceManager.shouldStop();
            // Marked so the next start() restarts the manager.
            spiceManagerStopped = true;
        }

        handler.removeMessages(SHOW_STATUS_MESSAGES);

        stopSelf();
    }

    private void cancelAllDownloads() {
        if(isDownloading) {
            isDownloading = false;
        }

        if(spiceManager.isStarted()) {
            spiceManager.cancelAllRequests();
        }
    }

    /**
     * With no registered callback the progress is dropped.
     */
    private void setProgress(int progress) {
        if(this.offlineContentServiceCallback != null) {
            this.offlineContentServiceCallback.offlineContentDownloadProgress(progress);
        }
    }

    /**
     * Called on the final success, on a failure, and from each handler tick while no download
     * runs, so a client can receive the same result many times.
     */
    private void downloadsCompleted(boolean success) {
        this.downloadsFailed = !success;
        this.isDownloading = false;

        if(this.offlineContentServiceCallback != null) {
            this.offlineContentServiceCallback.offlineContentDownloadCompleted(success);
        }
    }

    private static class OfflineContentServiceProgressHandler extends Handler {
        private final WeakReference<OfflineContentService> batchDownloadServiceReference;

        public OfflineContentServiceProgressHandler(OfflineContentService service) {
            this.batchDownloadServiceReference = new WeakReference<OfflineContentService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing happens once the service has been collected; the loop then stops because no
            // new message is sent.
            OfflineContentService batchDownloadService = this.batchDownloadServiceReference.get();

            if(batchDownloadService != null) {
                if (msg.what == SHOW_STATUS_MESSAGES) {
                    Message m = this.obtainMessage(SHOW_STATUS_MESSAGES);

                    // While idle each tick reports the last result again; during a download the
                    // tick only reschedules.
                    if(!batchDownloadService.isDownloading) {
                        if (batchDownloadService.downloadsFailed) {
                            batchDownloadService.downloadsCompleted(false);
                        } else {
                            batchDownloadService.downloadsCompleted(true);
                        }
                    }

                    // Reschedules itself every 100 ms. Only removeMessages in stop() or onDestroy()
                    // ends the loop.
                    this.sendMessageDelayed(m, 100);
                }
            }
        }
    }

    /**
     * Returned from onBind so a client can reach the service and call registerCallback.
     */
    public class OfflineContentServiceBinder extends Binder {
        public OfflineContentService getService() {
            // Return this instance so clients can call public methods
            return OfflineContentService.this;
        }
    }

    /**
     * Implemented by the bound client; progress is a whole percentage over all three phases
     * together.
     */
    public interface OfflineContentServiceCallback {
        public void offlineContentDownloadCompleted(boolean success);
        public void offlineContentDownloadProgress(int progress);
    }

    /**
     * Only one callback is held; a later registration replaces the earlier one.
     */
    public void registerCallback(OfflineContentServiceCallback callback) {
        this.offlineContentServiceCallback = callback;
    }

    @Override
    public void onRequestAdded(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {

    }

    @Override
    public void onServiceStopped() {

    }

    @Override
    public void onRequestProcessed(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {

    }

    @Override
    public void onRequestNotFound(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {

    }

    @Override
    public void onRequestFailed(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {
        SpiceRequest<?> sr = request.getSpiceRequest();

        // Only requests of the current phase count; one failure ends the whole run.
        if(this.requests.contains(sr)) {
            cancelAllDownloads();
            // downloadsFailed is now set, so later ticks repeat the failure.
            downloadsCompleted(false);
        }
    }

    @Override
    public void onRequestProgressUpdated(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {
        SpiceRequest<?> sr = request.getSpiceRequest();

        if(this.requests.contains(sr)) {
            // Only the image batch reports fine-grained progress; progress events of other
            // requests are ignored.
            if(sr.equals(this.imageRequest)) {
                RequestProgress progress = requestProcessingContext.getRequestProgress();

                float percentage = progress.getProgress();

                // For example, a reported 45.3 stores 45 and shows 66.67 + 15 = 81.67, rounded to
                // 82; a value not above the last stored one is skipped, so the bar never moves
                // back.
                if (percentage > this.imageProgress) {
                    this.imageProgress = Math.round(percentage);

                    setProgress((int) Math.round((66.66666666666666d + ((double) this.imageProgress / 3d))));
                }
            }
        }
    }

    @Override
    public void onRequestSucceeded(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {
        SpiceRequest<?> sr = request.getSpiceRequest();

        // Callbacks for requests outside the current phase's set change nothing.
        if(this.requests.contains(sr)) {
            this.processedRequests++;

            // Removed before checkForCompletion so an empty set signals the end of the phase.
            requests.remove(sr);

            checkForCompletion(request.getSpiceRequest());
        }
    }

    @Override
    public void onRequestCancelled(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {

    }

    @Override
    public void onRequestAggregated(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {

    }
}
