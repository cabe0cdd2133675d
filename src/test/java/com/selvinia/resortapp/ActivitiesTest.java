/*
 * Robolectric tests that drive the resort app through its activities list, the filter screen, an
 * activity's detail page and the reservation flow, online and by SMS, and that check how backend
 * answers are stored. They run against the stub backend that AppTestCase starts fresh for each
 * test. Each test launches the app for the first resort through openActivities, which stores the
 * root activity in a field that barText, openDetail and the database test read later. Rows are
 * read by building each adapter position's view anew, so positions count section headers. Taps are
 * mostly followed by host.settle so that queued work has run before the assertions.
 */
package com.selvinia.resortapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.provider.CalendarContract;
import android.telephony.SmsManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.android.internal.telephony.ISms;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvinia.resortapp.activities.ActivityFilterActivity;
import com.selvinia.resortapp.activities.SelviniaBaseActivity;
import com.selvinia.resortapp.contentprovider.ActivitySearchSuggestionsContentProvider;
import com.selvinia.resortapp.databinding.ReservationWebviewFragmentBinding;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.net.SelviniaActivityDetailResponseWrapper;
import com.selvinia.resortapp.net.SelviniaActivityListResponseWrapper;
import com.selvinia.resortapp.stubserver.BackendServer.ReceivedPost;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.DateFormatter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivitiesTest extends AppTestCase {

    /**
     * The root activity from the last openActivities call; barText and the database test read it,
     * so they need openActivities, or openDetail, to have run first in the same test.
     */
    private Activity root;

    @Test
    public void listShowsSpecialsFirstThenDateSectionsAndFavouritesOnly() throws Exception {
        ListView list = openActivities();
        String today = DateFormatter.sectionHeaderDate(new Date());
        // With headers included, the list starts with the specials header, then Torchlight hike
        // under it, then today's date header with Kids treasure hunt under it.
        assertEquals(Arrays.asList(root.getString(R.string.special_activity_section_title), "Torchlight hike",
                today, "Kids treasure hunt"), rows(list, true).subList(0, 4));
        // The fast-scroll index: each section starts at its header, and the row under the header belongs to it.
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        // For each section, getPositionForSection must land on a header row whose text equals the
        // section object. The row just after that header must map back to the same section index.
        for (int section = 0; section < index.getSections().length; section++) {
            int header = index.getPositionForSection(section);
            assertEquals(index.getSections()[section], rows(list, true).get(header));
            assertEquals(section, index.getSectionForPosition(header + 1));
        }

        // Position 3 is Kids treasure hunt, counting both headers above it. tapInRow lays out the
        // list and uses child index 3, so it relies on children matching adapter positions from
        // the top of the list.
        tapInRow(list, 3, R.id.activity_row_favorite_image_button);
        shadowOf(root).clickMenuItem(R.id.menu_action_favorites);
        host.settle();
        // Only the starred activity is left, and it keeps its date header; the specials header
        // goes because its one activity is not a favourite.
        assertEquals(Arrays.asList(today, "Kids treasure hunt"), rows(list, true));
    }

    @Test
    public void reusedRowsAndCategoryCellsShowNoImageOfTheirLastItem() throws Exception {
        // The treasure hunt and the family category come without images.
        restartBackend(data -> {
            ((ObjectNode) data.at("/resorts/0/activities/3/images")).remove("activity_list_image");
            ((ObjectNode) data.at("/categories/1/images")).remove("category_image");
        });
        ListView list = openActivities();
        // Row 1, Torchlight hike, first shows its loaded image, waited for up to 30 s. Its view is
        // then rebound to row 3, whose image was removed from the backend data. The adapter must
        // clear the old drawable rather than leave it.
        assertNull(reusedRowImage(list, 1, 3, R.id.activity_row_imageview).getDrawable());

        ActivityController<ActivityFilterActivity> filter = openFilter(root, R.id.activity_filter_button,
                ActivityFilterActivity.class);
        GridView categories = categoriesTab(filter, R.id.activity_categories_fragment_gridview);
        assertEquals("Family", column(categories, "name").get(1));
        // Same reuse check for the category grid: cell 0, Culture, loads its image, and its view
        // is then rebound to cell 1, Family, which has none.
        assertNull(reusedRowImage(categories, 0, 1, R.id.category_imageview).getDrawable());
    }

    @Test
    public void filterByCategoryOrTextWithSuggestionsShowsInTheBarAndResets() throws Exception {
        ListView list = openActivities();
        ActivityController<ActivityFilterActivity> filter = openFilter(root, R.id.activity_filter_button,
                ActivityFilterActivity.class);
        GridView categories = categoriesTab(filter, R.id.activity_categories_fragment_gridview);
        assertEquals("Culture", column(categories, "name").get(0));
        tapItem(categories, 0);
        back(root, filter);
        // After a category is picked, the bar button shows the category name in upper case.
        assertEquals("CULTURE", barText());
        assertEquals(Arrays.asList("Cheese tasting", "Brass band concert"), rows(list, false));

        filter = openFilter(root, R.id.activity_filter_active_button, ActivityFilterActivity.class);
        // The suggestions provider is queried the way the search view would query it for "chee".
        // The first suggestion's intent data is delivered as a new intent to the filter screen,
        // which is already running, and back then expects the screen to have finished itself.
        filter.newIntent(pickFirst(suggestions(filter.get(), ActivitySearchSuggestionsContentProvider.AUTHORITY,
                "chee")));
        back(root, filter);
        assertEquals("CHEESE TASTING", barText());
        assertEquals(Collections.singletonList("Cheese tasting"), rows(list, false));

        // Reset must leave the plain filter layout visible and bring back all 6 activity rows.
        root.findViewById(R.id.activity_filter_reset_button).performClick();
        host.settle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.activity_filter_relativelayout).getVisibility());
        assertEquals(6, rows(list, false).size());

        // Reset in the filter screen, after it was turned (recreated), then back.
        filter = openFilter(root, R.id.activity_filter_button, ActivityFilterActivity.class);
        // Position 1 of the time list is the today period. This gives a filter that the reopened
        // screen then resets.
        tapItem(filter.get().findViewById(R.id.activity_time_fragment_listview), 1);
        back(root, filter);
        filter = openFilter(root, R.id.activity_filter_active_button, ActivityFilterActivity.class);
        // Recreating the filter screen imitates a rotation. Reset has to work on the new instance,
        // and leaving through the home menu item must still carry the reset back to the list.
        filter.recreate();
        host.settle();
        filter.get().findViewById(R.id.filter_activity_reset_button).performClick();
        host.settle();
        shadowOf(filter.get()).clickMenuItem(android.R.id.home);
        back(root, filter);
        assertEquals(6, rows(list, false).size());
    }

    @Test
    public void todayPeriodShowsTodaysActivity() throws Exception {
        ListView list = openActivities();
        ActivityController<ActivityFilterActivity> filter = openFilter(root, R.id.activity_filter_button,
                ActivityFilterActivity.class);
        // the time periods: all dates, today, tomorrow, ...
        tapItem(filter.get().findViewById(R.id.activity_time_fragment_listview), 1);
        back(root, filter);
        // The period name appears upper-cased in the bar. Only the treasure hunt falls on today,
        // matching the date section of the first test.
        assertEquals("TODAY", barText());
        assertEquals(Collections.singletonList("Kids treasure hunt"), rows(list, false));
    }

    @Test
    public void detailHasTheReserveButtonAndSendsCalendarAndMapIntents() throws Exception {
        Activity detail = openDetail("Cheese tasting");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_view_reserve_button_hosting_layout).getVisibility());

        // The calendaradd link does not start the insert directly. The started intent carries it
        // in EXTRA_INTENT, and 103 is the id of Cheese tasting.
        Intent calendar = tapLink(detail, "calendaradd://103").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Cheese tasting", calendar.getStringExtra(CalendarContract.Events.TITLE));
        Intent map = tapLink(detail, "showmap://103").getParcelableExtra(Intent.EXTRA_INTENT);
        // The map intent holds the activity's coordinates with six decimals in a maps query URL.
        assertEquals("http://maps.google.com/maps?q=46.630100,8.039800", map.getDataString());
    }

    @Test
    public void reservationIsPostedOnlineAndEndsOnItsScreen() throws Exception {
        Activity form = openReservationForm();
        // No phone is given; the online path needs only the email field filled.
        fill(form, "Anna", "", "anna@example.com");
        form.findViewById(R.id.reservation_send_button).performClick();
        host.settle();

        // The stub backend records each POST. The first and only one must be the reservation,
        // carrying the activity id and the email from the form.
        ReceivedPost post = server.getReceivedPosts().get(0);
        assertTrue(post.path().endsWith("/reservations/create"));
        assertEquals("103", post.params().get("activity"));
        assertEquals("anna@example.com", post.params().get("email"));
        assertEndScreen(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void reservationThatCannotBeSentTellsTheUser() throws Exception {
        Activity form = openReservationForm();
        fill(form, "Anna", "", "anna@example.com");
        // Stopping the backend before the tap makes the send fail. The form must show the failure
        // text and start no further screen.
        server.stop();
        form.findViewById(R.id.reservation_send_button).performClick();
        host.settle();

        assertTrue(AppHost.screenText(form).contains(form.getString(R.string.reservation_send_failure_message)));
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void formRefusesAnEmptyField() throws Exception {
        Activity form = openReservationForm();
        fill(form, "", "", "anna@example.com");
        form.findViewById(R.id.reservation_send_button).performClick();
        host.settle();

        // An empty first name must raise a dialog and swap the field's background to the
        // field_error drawable. Nothing may reach the backend.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.field_error,
                shadowOf(form.findViewById(R.id.reservation_first_name).getBackground()).getCreatedFromResId());
        assertTrue(server.getReceivedPosts().isEmpty());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void offlineReservationIsSentBySmsAndEndsOnItsScreen() throws Exception {
        Activity form = openReservationForm();
        becomeAnOfflinePhone(form);
        // Offline, the phone number is filled and the email is left empty.
        fill(form, "Anna", "+41 79 123 45 67", "");
        form.findViewById(R.id.reservation_send_button).performClick();
        // The send tap on the form starts an SMS screen. Its own send button performs the actual
        // send.
        Activity sms = follow(form);
        sms.findViewById(R.id.reservation_send_button).performClick();

        TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(Commons.SMS_PROVIDER_NUMBER, sent.getDestinationAddress());
        // The message parts are joined and their first character is dropped. The rest is
        // Base64-decoded to UTF-8 text that must hold the activity id under "a" and the first name
        // under "fn".
        String payload = new String(Base64.decode(String.join("", sent.getParts()).substring(1), Base64.DEFAULT),
                StandardCharsets.UTF_8);
        assertTrue(payload, payload.contains("\"a\":103") && payload.contains("\"fn\":\"Anna\""));
        // Firing every part's sent PendingIntent with RESULT_OK stands in for the radio confirming
        // each part. Only after all of them does the end screen start.
        for (PendingIntent part : sent.getSentIntents()) {
            part.send(Activity.RESULT_OK);
        }
        host.settle();
        assertEndScreen(shadowOf(sms).getNextStartedActivity());
        // The send's receiver went away with its result.
        assertTrue(shadowOf(sms.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.getIntentFilter().hasAction("SMS_SENT")));
    }

    @Test
    public void recurringDatesPickOneToRegisterAndAddOneToTheCalendar() throws Exception {
        Activity detail = openDetail("Yoga by the lake");
        // Yoga by the lake, id 102, recurs, so its showdates link opens a date picker with 4 rows
        // instead of the form.
        Activity picker = start(tapLink(detail, "showdates://102"));
        ListView dates = picker.findViewById(R.id.recurring_activity_date_fragment_listview);
        assertEquals(4, rows(dates, false).size());
        tapItem(dates, 1);
        picker.findViewById(R.id.recurring_activity_date_fragment_button).performClick();

        WebView form = follow(picker).findViewById(R.id.fragment_reservation_webview_webview);
        assertTrue(DataBindingUtil.getBinding(form) instanceof ReservationWebviewFragmentBinding);
        // The registration page loaded for the picked date is addressed by activity_id 1021, not
        // by 102.
        assertTrue(shadowOf(form).getLastLoadedUrl().contains("/forms/registration?activity_id=1021"));

        Activity calendarPicker = start(tapLink(detail, "calendaradd://102"));
        tapItem(calendarPicker.findViewById(R.id.recurring_activity_date_fragment_listview), 1);
        calendarPicker.findViewById(R.id.recurring_activity_date_fragment_button).performClick();
        Intent insert = shadowOf(calendarPicker).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Yoga by the lake", insert.getStringExtra(CalendarContract.Events.TITLE));
        // Row 1 of the picker must give tomorrow at 08:00 UTC as the begin time. If today in UTC
        // is day D, the expected value is the epoch milliseconds of day D+1 at 08:00:00Z.
        assertEquals(LocalDate.now(ZoneOffset.UTC).plusDays(1).atTime(8, 0).toInstant(ZoneOffset.UTC).toEpochMilli(),
                insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void answersWithoutAnImagesListAreStoredAndDropTheImagesNotSent() throws Exception {
        openDetail("Cheese tasting");
        DatabaseHelper helper = ((SelviniaBaseActivity) root).getHelper();
        // Opening the detail page stored image rows for activity 103.
        assertFalse(helper.getSelviniaImageRuntimeDao().queryForEq("activity_id", 103).isEmpty());

        SelviniaActivityDetailResponseWrapper detail = new SelviniaActivityDetailResponseWrapper();
        detail.activity = helper.getSelviniaActivityRuntimeDao().queryForId(103);
        // A detail answer built only from the stored activity is persisted again. Afterwards no
        // image rows remain for 103, so images the answer does not bring are deleted.
        detail.persist(helper);
        assertTrue(helper.getSelviniaImageRuntimeDao().queryForEq("activity_id", 103).isEmpty());

        SelviniaActivityListResponseWrapper list = new SelviniaActivityListResponseWrapper();
        list.activities = helper.getSelviniaActivityRuntimeDao().queryForEq("resort_id", 1);
        list.persist(helper, 1);
        // The same rule applies to list answers for resort 1: persisting the stored activities
        // drops every activity_list_image row.
        assertTrue(helper.getSelviniaImageRuntimeDao().queryForEq("type", "activity_list_image").isEmpty());
    }

    /** Launches the app, selects the first resort and opens its activities from the side menu. */
    private ListView openActivities() throws Exception {
        // Sets root for the helpers below.
        root = openForFirstResort(Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_ACTIVITIES);
        return root.findViewById(R.id.activity_listview);
    }

    /** The rows' texts: each entry's title and, if asked for, the section headers. */
    private static List<String> rows(ListView list, boolean withHeaders) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Passing null as the convertView builds a fresh view for each position, so this reads
            // every row whether or not it is laid out.
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.section_header_textview);
            // A header row is recognised by its header text view. Other rows are read from the
            // activity title, or from the recurring date title, which lets the same helper read
            // the date picker.
            if (text == null) {
                text = row.findViewById(R.id.activity_row_title_textview);
                text = text != null ? text : row.findViewById(R.id.recurring_activity_date_row_title_textview);
            } else if (!withHeaders) {
                continue;
            }
            rows.add(text.getText().toString());
        }
        return rows;
    }

    private String barText() {
        // The active filter button doubles as the bar label. It shows the current filter text.
        return ((TextView) root.findViewById(R.id.activity_filter_active_button)).getText().toString();
    }

    private Activity openDetail(String title) throws Exception {
        ListView list = openActivities();
        // indexOf counts header rows, which matches adapter positions, so the tapped position is
        // the titled activity.
        return openRow(root, list, rows(list, true).indexOf(title));
    }

    private Activity openReservationForm() throws Exception {
        // Cheese tasting's showdates link opens the reservation form at once; no date picker comes
        // before it here.
        return start(tapLink(openDetail("Cheese tasting"), "showdates://103"));
    }

    /**
     * The last name and participant count are fixed. An empty string leaves that field blank,
     * which the tests use for the missing first name, phone or email.
     */
    private static void fill(Activity form, String firstName, String phone, String email) {
        ((TextView) form.findViewById(R.id.reservation_first_name)).setText(firstName);
        ((TextView) form.findViewById(R.id.reservation_last_name)).setText("Muster");
        ((TextView) form.findViewById(R.id.reservation_phone)).setText(phone);
        ((TextView) form.findViewById(R.id.reservation_email)).setText(email);
        ((TextView) form.findViewById(R.id.reservation_participants)).setText("2");
    }

    private void assertEndScreen(Intent intent) throws Exception {
        // Runs the screen the flow started and checks that it shows the reservation success text.
        Activity end = start(intent);
        assertEquals(end.getString(R.string.reservation_success_message),
                ((TextView) end.findViewById(R.id.message_view)).getText().toString());
    }

    /** The device's part: no network, but a phone with an SMS service (Robolectric registers none). */
    private static void becomeAnOfflinePhone(Context context) {
        // No active network makes the app treat the device as offline. The telephony feature and
        // an isms service let it choose SMS.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ShadowServiceManager.setServiceAvailability("isms", true);
        // The ISms binder is a dynamic proxy. asBinder gets a new Binder, methods returning int
        // get 1, methods returning boolean get false, and all others get null. The SMS itself is
        // recorded by the SmsManager shadow.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[] {ISms.class}, (proxy, method, args) ->
                        method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : null));
    }
}
