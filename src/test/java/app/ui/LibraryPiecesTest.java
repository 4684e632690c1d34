/*
 * Robolectric tests for assorted view and library helpers: SeekBar tick-mark drawing and tint-mode
 * parsing, pasting clipboard items into an EditText, the Material month pager built from
 * CalendarBounds, view offsets, crash-handler chaining, the database invalidation tracker, and a
 * touch listener gated on a checkbox. Drawing is observed through a canvas and a drawable whose
 * overrides record positions instead of painting.
 */
package app.ui;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.text.Selection;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.du.dtc.helobike.db.BikeDatabase_Impl;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MonthViewHolder;
import com.google.android.material.datepicker.MonthsPagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.CalendarBounds;
import ui.CalendarHost;
import ui.CalendarMonth;
import ui.DateLimit;
import ui.DayClickHandler;
import ui.MonthDaysAdapter;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tickMarksAreDrawnMaxPlusOneTimesAcrossThePaddedTrack() {
        SeekBar bar = new SeekBar(app);
        bar.setPadding(10, 0, 10, 0);
        bar.layout(0, 0, 300, 50);
        bar.setMax(4);
        List<String> marks = new ArrayList<>();
        float[] at = new float[2];
        // translate only adds to at, so at holds the running offset each time a tick is drawn.
        Canvas canvas = new Canvas() {
            @Override
            public void translate(float dx, float dy) {
                at[0] += dx;
                at[1] += dy;
            }
        };
        SeekBarTintHelper helper = new SeekBarTintHelper(bar);
        // An intrinsic width of 7 gives a half-width of 3, so the bounds run from -3 to 3; with no
        // intrinsic height given, they span -1 to 1.
        helper.tickMark = new ColorDrawable() {
            @Override
            public void draw(Canvas c) {
                marks.add((int) at[0] + "," + (int) at[1] + " " + getBounds().toShortString());
            }

            @Override
            public int getIntrinsicWidth() {
                return 7;
            }
        };
        helper.drawTickMarks(canvas);
        // The track is 300 less 10 of padding per side, so 280 wide, split into 4 steps of 70:
        // ticks sit at 10, 80, 150, 220 and 290, each at half the height of 50, that is 25.
        assertEquals("[10,25 [-3,-1][3,1], 80,25 [-3,-1][3,1], 150,25 [-3,-1][3,1], "
                + "220,25 [-3,-1][3,1], 290,25 [-3,-1][3,1]]", marks.toString());
        marks.clear();
        bar.setMax(1);
        helper.drawTickMarks(canvas);
        assertTrue(marks.isEmpty());
    }

    @Test
    public void tickTintModeIsParsedFromTheAttributes() {
        // Each pair is the attribute value and the expected mode; with no attribute the mode stays
        // null and the has-flag stays false.
        String[][] cases = {{"multiply", "MULTIPLY"}, {"src_in", "SRC_IN"}, {"add", "ADD"}, {"screen", "SCREEN"}, {null, "null"}};
        for (String[] each : cases) {
            SeekBarTintHelper helper = new SeekBarTintHelper(new SeekBar(app));
            AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
            if (each[0] != null) {
                attrs.addAttribute(android.R.attr.tickMarkTintMode, each[0]);
            }
            helper.loadFromAttributes(attrs.build(), 0);
            assertEquals(each[0] != null, helper.hasTickMarkTintMode);
            assertEquals(each[1], String.valueOf(helper.tickMarkTintMode));
        }
    }

    private static String paste(int kind, CharSequence... items) {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        text.setText("Hello world");
        // The selection is given end first, from 11 back to 6, and covers world.
        Selection.setSelection(text.getText(), 11, 6);
        ClipData clip = new ClipData("x", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(items[0]));
        for (int i = 1; i < items.length; i++) {
            clip.addItem(new ClipData.Item(items[i]));
        }
        ContentPayload payload = new ContentPayload(new PayloadSource(clip, kind, 0));
        ContentPayload left = new TextContentReceiver().onReceive(text, payload);
        // Kind 2 comes back unhandled as the same payload and leaves the text alone; kind 1 is
        // consumed and null comes back.
        assertSame(kind == 2 ? payload : null, left);
        return text.getText().toString();
    }

    @Test
    public void pasteReplacesTheSelectionAndLaterItemsFollowOnNewLines() {
        assertEquals("Hello there", paste(1, "there"));
        // Items after the first follow it, each on a new line.
        assertEquals("Hello a\nb\nc", paste(1, "a", "b", "c"));
        assertEquals("Hello world", paste(2, "there"));
    }

    private static CalendarMonth month(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Day 15 is arbitrary, since CalendarMonth moves to the 1st; months are zero-based, so
        // month(2024, 1) is February.
        calendar.set(year, month, 15);
        return new CalendarMonth(calendar);
    }

    @Test
    public void monthAdapterRefusesBoundsOutOfOrderAndCountsItsPages() {
        ContextThemeWrapper context = new ContextThemeWrapper(app, android.R.style.Theme);
        try {
            // June as first page after May as current page is refused, as is October as current
            // page after September as last page.
            new MonthsPagerAdapter(context, new CalendarBounds(month(2024, 5), month(2024, 4), month(2024, 8), null), null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("firstPage cannot be after currentPage", e.getMessage());
        }
        try {
            new MonthsPagerAdapter(context, new CalendarBounds(month(2024, 1), month(2024, 9), month(2024, 8), null), null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("currentPage cannot be after lastPage", e.getMessage());
        }
        // December 2023 to March 2024 makes (2024 - 2023) × 12 + 2 - 11 + 1 = 4 pages; position 2
        // is February, and its id is that month's first instant in millis.
        MonthsPagerAdapter adapter = new MonthsPagerAdapter(context, new CalendarBounds(month(2023, 11), month(2024, 0), month(2024, 2), null), null);
        assertEquals(4, adapter.getItemCount());
        assertEquals(month(2024, 1).calendar.getTimeInMillis(), adapter.getItemId(2));
    }

    @Test
    public void monthPagesShowTheirDaysAndADayFromTheLimitOnIsSelected() {
        ContextThemeWrapper context = new ContextThemeWrapper(app, android.R.style.Theme);
        Calendar limit = month(2024, 1).calendar;
        // The limit is 10 February 2024 at midnight; the pages run from January to March, so
        // position 1 is February.
        limit.set(Calendar.DAY_OF_MONTH, 10);
        CalendarBounds bounds = new CalendarBounds(month(2024, 0), month(2024, 0), month(2024, 2), new DateLimit(limit.getTimeInMillis()));
        CalendarHost host = new CalendarHost(bounds);
        MonthsPagerAdapter adapter = new MonthsPagerAdapter(context, bounds, new DayClickHandler(host));
        MonthViewHolder page = (MonthViewHolder) adapter.onCreateViewHolder(new RecyclerView(context));
        adapter.onBindViewHolder(page, 1);
        adapter.onBindViewHolder(page, 1); // the same month again
        MonthDaysAdapter days = page.monthGrid.getAdapter();
        assertEquals(month(2024, 1), days.month);
        int first = days.firstPosition();
        // first holds day 1, so first + 8 is day 9, which is before the limit and not selected;
        // first + 9 is day 10, which equals the limit and is selected.
        page.monthGrid.performItemClick(new View(app), first + 8, 0); // the 9th, before the limit
        assertNull(host.selection);
        page.monthGrid.performItemClick(new View(app), first + 9, 0);
        assertEquals(Long.valueOf(limit.getTimeInMillis()), host.selection);
    }

    @Test
    public void offsetsMoveTheViewToLayoutPlusOffset() {
        View view = new View(app);
        view.layout(7, 15, 107, 115);
        ViewOffsetHelper helper = new ViewOffsetHelper(view);
        // The view moves to layout plus offset, 10 + 20 = 30, keeping its height of 100; left goes
        // to layoutLeft 2 with no offset.
        helper.layoutTop = 10;
        helper.layoutLeft = 2;
        helper.offsetTop = 20;
        helper.applyOffsets();
        assertEquals(30, view.getTop());
        assertEquals(130, view.getBottom());
        assertEquals(2, view.getLeft());
    }

    @Test
    public void crashHandlerHandsTheThrowableToThePreviousHandler() {
        // The existing default handler is saved and restored in finally so the recording handler
        // does not leak into other tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] got = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);
        try {
            RuntimeException crash = new RuntimeException("boom");
            // The handler installed just above is the previous one, and it must receive the same
            // throwable.
            new CrashHandler(app).uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, got[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void bikeDatabaseTracksTheBikeLogsTable() {
        InvalidationTracker tracker = new BikeDatabase_Impl().createInvalidationTracker();
        assertTrue(tracker.isTracked("bike_logs"));
        assertFalse(tracker.isTracked("bikes"));
    }

    @Test
    public void touchesReachTheDetectorOnlyWhileChecked() {
        int[] downs = new int[1];
        GestureDetector detector = new GestureDetector(app, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                downs[0]++;
                return true;
            }
        });
        CheckBox box = new CheckBox(app);
        // One down event is sent twice: while the box is unchecked the listener returns false and
        // the detector never sees it; once checked, the event is passed on and true comes back.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        TouchToggleListener listener = new TouchToggleListener(detector);
        assertFalse(listener.onTouch(box, down));
        assertEquals(0, downs[0]);
        box.setChecked(true);
        assertTrue(listener.onTouch(box, down));
        assertEquals(1, downs[0]);
    }
}
