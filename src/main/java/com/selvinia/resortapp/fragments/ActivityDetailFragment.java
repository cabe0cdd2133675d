/*
 * Shows one activity's detail page as HTML in the inherited web view and offers reservation, map,
 * calendar and date actions for it. The activity id comes from the fragment arguments, and each
 * method re-reads the activity from the runtime DAO by that id instead of keeping the object.
 * startRequest either reattaches a listener to a pending request or executes a new detail request
 * under this fragment's cache key. Both success and failure call setupContent, which renders
 * whatever the database holds. isDataExpired reports whether the stored HTML is usable as it is,
 * and setupWithCachedContent renders it directly.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.SelviniaActivity;
import com.selvinia.resortapp.net.SelviniaActivityDetailRequest;
import com.selvinia.resortapp.net.SelviniaActivityDetailResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.TemplateHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityDetailFragment extends SelviniaWebViewFragment implements Commons, ApiFragment
{
    /**
     * Bundle key under which newInstance stores the id and onCreateView reads it back.
     */
    private static final String ACTIVITY_ID = "ACTIVITY_ID";

    /**
     * Stays null when the fragment was built without an id. In that case setupContent, showMap and
     * the options menu do nothing, and isDataExpired returns true.
     */
    private Integer activityId;

    public static ActivityDetailFragment newInstance(Integer activityId)
    {
        ActivityDetailFragment fragment = new ActivityDetailFragment();

        // With a null id no arguments bundle is set, so onCreateView leaves activityId null.
        if (activityId != null)
        {
            Bundle args = new Bundle();
            args.putInt(ACTIVITY_ID, activityId);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The superclass builds the view; this override only fills the inherited screenName and
        // screenClassExtra fields.
        View result = super.onCreateView(inflater, container, savedInstanceState);

        screenName = getString(R.string.screen_name_activity_detail);

        Bundle args = getArguments();
        if (args != null)
        {
            // The arguments only exist when newInstance stored an id, so the key is present
            // whenever this runs.
            activityId = args.getInt(ACTIVITY_ID);

            SelviniaActivity activity = getDatabaseHelper().getSelviniaActivityRuntimeDao().queryForId(activityId);
            if (activity != null)
            {
                // Only the title is read at this point; the page itself is rendered later by
                // setupContent.
                screenClassExtra = activity.getTitle();
            }
        }

        return result;
    }

    private void setupContent()
    {
        // A missing id or a missing database helper turns the whole method into a no-op.
        if (activityId != null && getDatabaseHelper() != null)
        {
            final SelviniaActivity activity = getDatabaseHelper().getSelviniaActivityRuntimeDao().queryForId(activityId);
            if (activity != null)
            {
                // If the template result is empty, setContentVisible is never reached, so the
                // content stays hidden.
                String html = TemplateHelper.replaceImageIdentifiers(getDatabaseHelper(), activity);

                if (!TextUtils.isEmpty(html))
                {
                    // Relative references in the HTML resolve against the template base URL; no
                    // history URL is given.
                    webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), html, "text/html", "UTF-8", null);

                    getBaseActivity().setDetailFragmentTitle(activity.getTitle());

                    // The reserve bar is shown only when registration is enabled and not expired
                    // and both bar views exist.
                    if (activity.isRegistrationEnabled() && !activity.isRegistrationExpired() && activityId != null
                            && reserveButton != null && reserveButtonHostingLayout != null)
                    {
                        RelativeLayout.LayoutParams webViewLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                        // A bottom margin equal to the bar's height keeps the bar from covering
                        // the end of the page.
                        webViewLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.activity_reserve_button_hosting_view_height));
                        webView.setLayoutParams(webViewLayoutParams);

                        reserveButtonHostingLayout.setVisibility(View.VISIBLE);

                        // Recurring activities open a date picker keyed by the recurring activity
                        // id; single ones open their registration form URL in a web view popover.
                        if (activity.isRecurring())
                        {
                            reserveButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    getBaseActivity().showPopover(RecurringActivityDatePickerFragment.class, activity.getRecurringActivityId());
                                }
                            });
                        }
                        else
                        {
                            reserveButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    getBaseActivity().showPopover(ReservationWebviewFragment.class, null, activity.getRegistrationFormUrl());
                                }
                            });
                        }
                    }
                    else
                    {
                        // Hides the bar, drops its click listener and sets the margin back to
                        // zero. This undoes any earlier call that had shown the bar on the same
                        // views.
                        reserveButtonHostingLayout.setVisibility(View.GONE);
                        reserveButton.setOnClickListener(null);

                        RelativeLayout.LayoutParams webViewLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                        webViewLayoutParams.setMargins(0, 0, 0, 0);
                        webView.setLayoutParams(webViewLayoutParams);
                    }

                    // The content is revealed only after the HTML load has been queued.
                    setContentVisible(true);
                }
            }
        }
    }

    @Override
    public void setupWithCachedContent()
    {
        setupContent();
    }

    @Override
    public void startRequest(boolean onlyAddListener)
    {
        // With true, the listener is attached only if a request with this cache key is pending; if
        // none is, onRequestNotFound starts a fresh request.
        if (onlyAddListener)
        {
            getSpiceManager().addListenerIfPending(SelviniaActivityDetailResponseWrapper.class, getCacheKey(),
                    new ActivityDetailRequestListener());
        }
        else
        {
            // Uses the same cache key that addListenerIfPending checks, so a later reattach finds
            // this request.
            getSpiceManager().execute(new SelviniaActivityDetailRequest(activityId), getCacheKey(), -1L,
                    new ActivityDetailRequestListener());
        }
    }

    @Override
    public String getCacheKey()
    {
        // The fragment's unique string id serves as the key, so each fragment instance tracks its
        // own request.
        return uniqueStringIdentifier;
    }

    @Override
    public boolean isDataExpired()
    {
        // Starts as expired, so an unset id or a missing row both count as expired.
        boolean result = true;

        if (activityId != null)
        {
            SelviniaActivity activity = getDatabaseHelper().getSelviniaActivityRuntimeDao().queryForId(activityId);
            // The data counts as fresh only when the row exists, its detail HTML is non-empty and
            // it is not flagged as expired.
            if (activity != null && !TextUtils.isEmpty(activity.getDetailPageHtml()) && !activity.isHtmlExpired())
            {
                result = false;
            }
        }

        return result;
    }

    @Override
    protected String getOrientationJs()
    {
        String result;

        // In a popover the portrait orientation script is used; otherwise the detail-page script
        // is used.
        if (isPopover())
        {
            result = getResources().getString(R.string.detail_portrait_orientation_js);
        }
        else
        {
            result = getResources().getString(R.string.detail_page_orientation_js);
        }

        return result;
    }

    @Override
    protected void showMap()
    {
        if (isAttached && activityId != null && getDatabaseHelper() != null)
        {
            SelviniaActivity activity = getDatabaseHelper().getSelviniaActivityRuntimeDao().queryForId(activityId);
            // A coordinate of exactly 0 on either axis is treated as no location, and no map
            // opens.
            if (activity != null && activity.getLatitude() != 0 && activity.getLongitude() != 0)
            {
                // Locale.US forces a dot as the decimal separator, and %f gives six decimals, so
                // 46.5 and 11.35 become "46.500000,11.350000".
                String uri = String.format(Locale.US, "http://maps.google.com/maps?q=%f,%f", activity.getLatitude(), activity.getLongitude());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // The chooser lets the user pick which app handles the map URI.
                startActivityForResult(Intent.createChooser(intent, null), SHOW_ON_MAP_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void addToCalendar()
    {
        SelviniaActivity activity = getDatabaseHelper().getSelviniaActivityRuntimeDao().queryForId(activityId);
        if (activity != null)
        {
            // Add event to local calendar

            if (activity.isRecurring())
            {
                // For recurring activities a date is chosen in a popover first, rather than
                // inserting an event directly.
                getBaseActivity().showPopover(RecurringActivityCalendarDatePickerFragment.class, activity.getRecurringActivityId());
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(CalendarContract.Events.TITLE, activity.getTitle());

                // getTimeInMillis is independent of the time zone, so the UTC calendar carries the
                // event's instant unchanged.
                Calendar cdBegin = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                cdBegin.setTime(activity.getEventDate());
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cdBegin.getTimeInMillis());

                // End time is one hour after the begin time
                cdBegin.add(Calendar.HOUR_OF_DAY, 1);
                // One hour adds 3,600,000 ms, so a begin of 1,700,000,000,000 gives an end of
                // 1,700,003,600,000.
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cdBegin.getTimeInMillis());

                // Marks the inserted event as busy time in the calendar.
                intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

                startActivityForResult(Intent.createChooser(intent, null), ADD_TO_CALENDAR_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void showDates()
    {
        SelviniaActivity activity = getDatabaseHelper().getSelviniaActivityRuntimeDao().queryForId(activityId);

        if (activity != null)
        {
            // Open registration leads to booking: recurring activities get a date picker, single
            // ones get the reservation start popover keyed by the activity id. Otherwise the
            // display-date popover is shown, keyed by the recurring activity id.
            if (activity.isRegistrationEnabled() && !activity.isRegistrationExpired())
            {
                if (activity.isRecurring())
                {
                    getBaseActivity().showPopover(RecurringActivityDatePickerFragment.class, activity.getRecurringActivityId());
                }
                else
                {
                    getBaseActivity().showPopover(ReservationStartFragment.class, activity.getId());
                }
            }
            else
            {
                getBaseActivity().showPopover(RecurringActivityDisplayDateFragment.class, activity.getRecurringActivityId());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if (activityId != null)
        {
            SelviniaActivity activity = getDatabaseHelper().getSelviniaActivityRuntimeDao().queryForId(activityId);
            // The menu is inflated only for special activities; for all others no items are added.
            if (activity != null && activity.isSpecial())
            {
                inflater.inflate(R.menu.activity_detail_fragment, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
            default:

                // No item ids are handled here, so every selection goes to the superclass.
                result = super.onOptionsItemSelected(item);

                break;
        }

        return result;
    }

    /**
     * Turns request callbacks into re-rendering from the database.
     */
    private class ActivityDetailRequestListener implements PendingRequestListener<SelviniaActivityDetailResponseWrapper>
    {

        @Override
        public void onRequestNotFound()
        {
            // No request with this key is pending, so a new one is executed with a new listener.
            startRequest(false);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            // A failure still renders from the database, so previously stored HTML is shown if
            // there is any.
            setupContent();
        }

        @Override
        public void onRequestSuccess(SelviniaActivityDetailResponseWrapper response)
        {
            // The response object is not read here; setupContent takes the activity from the
            // database.
            setupContent();
        }
    }
}
