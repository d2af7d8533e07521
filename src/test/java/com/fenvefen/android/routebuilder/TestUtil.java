package com.fenvefen.android.routebuilder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvefen.android.routebuilder.database.dbPlant;
import com.fenvefen.android.routebuilder.dto.RouteGroup;
import com.fenvefen.android.routebuilder.dto.RouteLoc;
import com.fenvefen.android.routebuilder.dto.RoutePt;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Shared set-up for the tests: a fresh database, seed rows, and the camera app's part. */
public class TestUtil {

    /** dbPlant is a static singleton: each test gets a database of its own, closed after it. */
    public static class FreshDatabase extends ExternalResource {
        @Override
        protected void before() throws Exception {
            reset();
        }

        @Override
        protected void after() {
            try {
                reset();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        private static void reset() throws ReflectiveOperationException {
            Field instance = dbPlant.class.getDeclaredField("mydbPlant");
            instance.setAccessible(true);
            Object p = instance.get(null);
            if (p != null) {
                Field database = dbPlant.class.getDeclaredField("mDatabase");
                database.setAccessible(true);
                ((SQLiteDatabase) database.get(p)).close();
                instance.set(null, null);
            }
        }
    }

    public static dbPlant db() {
        return dbPlant.get(RuntimeEnvironment.getApplication());
    }

    public static void group(String plant, String name, int appType, String format) {
        RouteGroup rg = new RouteGroup();
        rg.setGROUP_PLANT_NAME_TEXT(plant);
        rg.setGROUP_NAME(name);
        rg.setAPP_TYPE_ID(appType);
        rg.setGROUP_FORMAT(format);
        db().InsertRouteGroupRec(rg);
    }

    public static RouteLoc loc(String name, int idx, String pic) {
        RouteLoc rl = new RouteLoc();
        rl.setLOC_NAME(name);
        rl.setLOC_IDX(idx);
        rl.setLOC_PIC_FN(pic);
        return db().InsertRouteLocRec(rl);
    }

    public static RoutePt pt(RouteLoc rl, String name, int idx, String pic) {
        RoutePt rt = new RoutePt();
        rt.setPT_LOC_ID(Integer.toString(rl.getLoc_ID()));
        rt.setPT_NAME(name);
        rt.setPT_IDX(idx);
        rt.setPT_PIC_FN(pic);
        return db().InsertRoutePtRec(rt);
    }

    public static File picturesDir() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /** Writes a small real PNG. */
    public static File image(File f) throws Exception {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** A camera app that answers ACTION_IMAGE_CAPTURE, so the camera buttons are enabled. */
    public static void cameraApp() {
        // Before handing a file:// output Uri to the camera, the platform asks the media store to
        // scan it; this media store hands the file's own Uri back, so the camera writes that file.
        ContentProvider media = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo mediaInfo = new ProviderInfo();
        mediaInfo.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), mediaInfo);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "camera.app";
        info.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    /** Plays the camera app for the capture the activity just started: writes the photo, answers OK. */
    public static File takePhoto(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = image(new File(out.getPath()));
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        return photo;
    }

    /** The first TextView under root with this text, to click or read as a user does. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * Delivers what the system sends after a long press started a drag: the start, then the drop
     * at y, with the clip the long press built (label and dragged row's position).
     */
    public static void drop(View list, View row, String label, String pos, float y) {
        ClipData clip = ClipData.newPlainText(label, pos);
        list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setLocalState(row).setClipDescription(clip.getDescription()).build());
        list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setY(y).setLocalState(row).setClipData(clip).setClipDescription(clip.getDescription()).build());
    }

    /** Scrolls the list to row 20, long-presses that row and drops it two rows below. */
    public static void dropOnScrolledList(ListView list, String label) {
        list.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        if (list.getFirstVisiblePosition() != 20) throw new AssertionError("not scrolled");
        View first = list.getChildAt(0);
        first.performLongClick();
        drop(list, first, label, "20", first.getHeight() * 2.5f);
    }

    /** Long-presses a row of the list and picks an item of the context menu that opens. */
    public static void contextMenu(ListView list, int row, String item) {
        list.getChildAt(row).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (item.equals(menu.getItemAtPosition(i).toString())) {
                shadowOf(menu).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no context menu item " + item);
    }
}
