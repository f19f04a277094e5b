/*
 * Keeps one BrowseTree in memory, backed by JSON in a SharedPreferences file together with a save
 * revision and an empty flag, and moves a tree found in an older preferences file into the
 * dedicated one. loadTree decodes the stored tree on first use and caches both the tree and its
 * BrowseTreeState; getTreeState and scheduleWarmUp build on it. saveTree hands the tree to a
 * single daemon writer thread. There persistTree commits the tree, bumps the revision, swaps the
 * cache and posts the diff against the previous tree to the listener on the main thread. writeLock
 * serialises loading and writing, stateLock guards the cached fields, and stateLock is never held
 * while writeLock is requested.
 */
package com.norrivo.trackplayer;

import trackplayer.models.BrowseTree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;

import kotlinx.serialization.json.Json;

public final class BrowseTreeStore {
    private static final String KEY = "browse_tree";
    private static final String KEY_REVISION = "browse_tree_revision";
    private static final String KEY_EMPTY = "browse_tree_is_empty";
    private static final String LEGACY_FILE = "TrackPlayerPrefs";
    private static final String BROWSE_TREE_FILE = "rntp_browse_tree";

    public static final BrowseTreeStore INSTANCE = new BrowseTreeStore();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Object stateLock = new Object();
    private static final Object writeLock = new Object();
    /**
     * Single-threaded, so saves and warm-ups run one at a time in the order they were submitted.
     */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor(
            BrowseTreeStore::newDaemonThread);
    private static Executor executor = writer;
    /**
     * Performs the main commit in writeTreePrefs; its Boolean result decides whether the write
     * counts as successful.
     */
    private static Function1<SharedPreferences.Editor, Boolean> commitFn =
            SharedPreferences.Editor::commit;
    /**
     * Counts attempts to decode a stored string; an absent string is not counted.
     */
    private static int decodeCount = 0;

    private static BrowseTree cachedTree;
    private static BrowseTree previousTree;
    private static BrowseTreeState treeState;
    private static boolean warmUpScheduled;
    /**
     * Receives the change list built by persistTree, and is always invoked from a post to the main
     * thread.
     */
    private static Function1 treeListener;

    private BrowseTreeStore() {}

    public Function1 getTreeListener() {
        return treeListener;
    }

    public void setTreeListener(Function1 listener) {
        treeListener = listener;
    }

    /**
     * Reads the state without loading first; when it is absent, loadTree fills it.
     */
    public BrowseTreeState getTreeState(Context context) {
        BrowseTreeState current;
        synchronized (stateLock) {
            current = treeState;
        }
        if (current != null) return current;

        // loadTree assigns treeState in the same locked step as cachedTree, so once it returns
        // normally the state is set.
        loadTree(context);
        synchronized (stateLock) {
            if (treeState == null) {
                throw new IllegalStateException("Required value was null.");
            }
            return treeState;
        }
    }

    public BrowseTree getPreviousTree() {
        synchronized (stateLock) {
            return previousTree;
        }
    }

    /**
     * The first read outside writeLock is a fast path; the second check under writeLock stops two
     * racing threads from both decoding into an empty cache.
     */
    public BrowseTree loadTree(Context context) {
        BrowseTree current;
        synchronized (stateLock) {
            current = cachedTree;
        }
        if (current != null) return current;

        synchronized (writeLock) {
            synchronized (stateLock) {
                if (cachedTree != null) return cachedTree;
            }

            // Reads the dedicated file, or the legacy file if only it holds a tree; a missing
            // string yields an empty BrowseTree and revision 0.
            SharedPreferences preferences = resolvePrefs(context);
            BrowseTree decoded = decodeTree(preferences.getString(KEY, null));
            BrowseTree tree = decoded != null ? decoded : new BrowseTree();
            // The revision comes from whichever file was read, so a tree taken from the legacy
            // file keeps its count.
            BrowseTreeState state = new BrowseTreeState(
                    tree.getCategories().isEmpty(),
                    preferences.getLong(KEY_REVISION, 0L));
            synchronized (stateLock) {
                cachedTree = tree;
                treeState = state;
            }
            // A stored tree that could not be decoded is overwritten with the fallback tree
            if (decoded == null) {
                writeTreePrefs(preferences,
                        Json.Default.encodeToString(BrowseTree.Companion.serializer(), tree),
                        state);
            }
            // Reached only on the decoding path, after the cache is filled; if the copy fails, the
            // legacy key stays for a later load.
            migrateLegacyTree(context, tree, state);
            return tree;
        }
    }

    /**
     * Returns at once; the write, the cache swap and the listener call happen later on the writer
     * thread and then the main thread. Only the application context is captured by the queued
     * task.
     */
    public void saveTree(Context context, BrowseTree tree) {
        Context appContext = context.getApplicationContext();
        executor.execute(() -> persistTree(appContext, tree));
    }

    /**
     * Queues a background loadTree so that a later caller finds the tree cached; once
     * warmUpScheduled is set, no further warm-up is queued.
     */
    public void scheduleWarmUp(Context context) {
        Context appContext = context.getApplicationContext();
        boolean shouldWarmUp;
        synchronized (stateLock) {
            shouldWarmUp = cachedTree == null && !warmUpScheduled;
            if (shouldWarmUp) warmUpScheduled = true;
        }
        if (shouldWarmUp) executor.execute(() -> warmUpTree(appContext));
    }

    /**
     * Holding writeLock makes reading the old tree and revision plus the commit one step, so two
     * saves cannot write the same revision. Example: with revision 4 stored, the next save writes
     * 5 and an empty flag taken from the new tree.
     */
    private static void persistTree(Context context, BrowseTree tree) {
        List changes;
        try {
            synchronized (writeLock) {
                BrowseTree previous = INSTANCE.loadTree(context);
                BrowseTreeState previousState = INSTANCE.getTreeState(context);
                String encoded = Json.Default.encodeToString(BrowseTree.Companion.serializer(), tree);
                BrowseTreeState nextState = new BrowseTreeState(
                        tree.getCategories().isEmpty(),
                        previousState.getRevision() + 1);
                // On a failed commit the cache, previous tree and listener are left untouched, so
                // memory keeps the last committed tree.
                if (!INSTANCE.writeTreePrefs(INSTANCE.browsePrefs(context), encoded, nextState)) {
                    return;
                }
                synchronized (stateLock) {
                    previousTree = previous;
                    cachedTree = tree;
                    treeState = nextState;
                }
                // The diff is taken inside the lock, so it pairs with the revision just written.
                changes = previous.diff(tree, "trackplayer_root");
            }
        } catch (Exception e) {
            Log.w("TrackPlayer", "Unable to persist browse tree", e);
            return;
        }
        // Posted only after a successful commit; the listener is read when the post runs, so a
        // listener set in between still receives the changes.
        mainHandler.post(() -> notifyListener(changes));
    }

    private static void notifyListener(List changes) {
        Function1 listener = treeListener;
        if (listener != null) {
            listener.invoke(changes);
        }
    }

    private static void warmUpTree(Context context) {
        INSTANCE.loadTree(context);
    }

    /**
     * A null string means nothing is stored and gives an empty tree; null is returned only when
     * decoding throws.
     */
    private BrowseTree decodeTree(String encoded) {
        if (encoded == null) return new BrowseTree();
        decodeCount++;
        try {
            return Json.Default.decodeFromString(BrowseTree.Companion.serializer(), encoded);
        } catch (Exception e) {
            Log.w("TrackPlayer", "Unable to decode browse tree", e);
            return null;
        }
    }

    // Copies the tree into the dedicated file and then drops it from the legacy file
    private void migrateLegacyTree(Context context, BrowseTree tree, BrowseTreeState state) {
        SharedPreferences legacy = context.getSharedPreferences(LEGACY_FILE, Context.MODE_PRIVATE);
        if (!legacy.contains(KEY)) return;

        SharedPreferences preferences = browsePrefs(context);
        // A tree already in the dedicated file is kept and not overwritten; the legacy key is then
        // simply removed.
        if (!preferences.contains(KEY)) {
            String encoded = Json.Default.encodeToString(BrowseTree.Companion.serializer(), tree);
            // If the copy fails, the legacy key is kept, so the tree never disappears from both
            // files.
            if (!writeTreePrefs(preferences, encoded, state)) {
                return;
            }
        }

        legacy.edit().remove(KEY).commit();
    }

    private boolean writeTreePrefs(SharedPreferences preferences, String encoded, BrowseTreeState state) {
        // The snapshot is taken before editing so a failure can be rolled back key by key.
        Map<String, ?> previousValues = preferences.getAll();
        SharedPreferences.Editor editor = preferences.edit()
                .putString(KEY, encoded)
                .putLong(KEY_REVISION, state.getRevision())
                .putBoolean(KEY_EMPTY, state.isEmpty());
        try {
            // Both a false result and an exception fall through to the rollback.
            if (commitFn.invoke(editor)) return true;
            Log.w("TrackPlayer", "Unable to commit browse tree");
        } catch (Exception e) {
            Log.w("TrackPlayer", "Unable to persist browse tree", e);
        }
        // The write failed: put the previous values back
        for (String key : Arrays.asList(KEY, KEY_REVISION, KEY_EMPTY)) {
            // Reusing the same editor overwrites each pending new value with the old one.
            Object previousValue = previousValues.get(key);
            if (previousValue instanceof String) {
                editor.putString(key, (String) previousValue);
            } else if (previousValue instanceof Long) {
                editor.putLong(key, (Long) previousValue);
            } else if (previousValue instanceof Boolean) {
                editor.putBoolean(key, (Boolean) previousValue);
            } else {
                // A key that was absent before is removed, so a failed first save leaves all three
                // keys unset.
                editor.remove(key);
            }
        }
        try {
            if (!editor.commit()) {
                Log.w("TrackPlayer", "Unable to restore browse tree preferences");
            }
        } catch (Exception e) {
            Log.w("TrackPlayer", "Unable to restore browse tree preferences", e);
        }
        // Returns false even when the rollback succeeds; callers treat that as nothing written.
        return false;
    }

    private SharedPreferences browsePrefs(Context context) {
        return context.getSharedPreferences(BROWSE_TREE_FILE, Context.MODE_PRIVATE);
    }

    // Reads from the legacy file while the tree has not been migrated yet
    private SharedPreferences resolvePrefs(Context context) {
        SharedPreferences preferences = browsePrefs(context);
        if (preferences.contains(KEY)) return preferences;

        SharedPreferences legacy = context.getSharedPreferences(LEGACY_FILE, Context.MODE_PRIVATE);
        if (legacy.contains(KEY)) return legacy;

        // With no tree in either file, reads use the dedicated file and yield the empty-tree
        // defaults.
        return preferences;
    }

    /**
     * Whether the stored tree has no categories, and how many saves it has had.
     */
    public static final class BrowseTreeState {
        private final boolean isEmpty;
        private final long revision;

        public BrowseTreeState(boolean isEmpty, long revision) {
            this.isEmpty = isEmpty;
            this.revision = revision;
        }

        public boolean isEmpty() {
            return isEmpty;
        }

        public long getRevision() {
            return revision;
        }
    }

    /**
     * A daemon thread, so a pending write does not keep the JVM from exiting.
     */
    private static Thread newDaemonThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "rntp-browse-tree");
        thread.setDaemon(true);
        return thread;
    }
}
