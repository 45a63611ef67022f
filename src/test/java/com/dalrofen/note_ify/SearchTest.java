/*
 * Drives SearchActivity and TemplatesActivity against Firestore data seeded by each test. The
 * checks cover which notes a term finds, the order and de-duplication of recent searches, the
 * suggestion dropdown, and the sort orders and category filter of templates. Every title and term
 * contains the random word w, so matches from other tests' data are ignored. The emulated clock is
 * moved forward before every search so that each stored search gets its own time. Helpers read
 * counts and texts straight from the RecyclerView adapters and the children that are laid out.
 */
package com.dalrofen.note_ify;

import static com.dalrofen.note_ify.FoldersTest.await;
import static com.dalrofen.note_ify.FoldersTest.idle;
import static com.dalrofen.note_ify.FoldersTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.Filterable;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrofen.note_ify.adapter.TemplatesAdapter;
import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Folder;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.object.RecentSearch;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** SearchActivity (notes, recent searches) and TemplatesActivity (orders, category, opening a template). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /** unique words: the local database and the Templates collection outlive a test */
    private final String w = "w" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);

    /**
     * Creates a user, then moves the clock forward by 1 to 100000 seconds derived from w. For
     * example, a hashCode of -250001 gives 50001 after % and abs, so the clock moves 50002
     * seconds.
     */
    @Before
    public void setUp() {
        // Account creation isn't awaited; the idle() that follows lets it finish before tests read
        // the current user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@example.com", "secret123");
        idle();
        // recent searches are keyed by the time: start each test at its own time
        ShadowSystemClock.advanceBy(Duration.ofSeconds(Math.abs(w.hashCode() % 100000) + 1));
    }

    private static Note note(String id, String title, String description, String category, int likes, String date) {
        // Only the id, title, description, category, likes and date vary. The author, the "image"
        // view type, the "html" format and the "Work" folder are fixed.
        return new Note(id, title, description, "me", date, "", "", "", "", "", "", "", "image", "html", "", "", category, "me", likes, "Work");
    }

    private static int count(RecyclerView recyclerView) {
        // A list without an adapter yet counts as zero results instead of throwing.
        return recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    private static void search(SearchActivity activity, String term) {
        // One second per search keeps consecutive searches from sharing a timestamp.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        EditText field = activity.findViewById(R.id.searchField);
        field.setText(term);
        // IME_ACTION_SEARCH stands in for the keyboard's search key; idle() then lets the query
        // and its results arrive.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private static List<String> recent(SearchActivity activity) {
        RecyclerView recyclerView = list(activity, R.id.recent_searches_recycler);
        List<String> terms = new ArrayList<>();
        // Only children that are laid out are read, so terms scrolled out of view are missing from
        // the list.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            terms.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.search_term)).getText().toString());
        }
        return terms;
    }

    @Test
    public void notesFoundByTitleOrDescriptionAndRecentSearchesKept() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        await(firestore.collection("Users").document(uid).collection("Main").document("Work").set(new Folder("Work", "")));
        await(firestore.collection("Users").document(uid).collection("Main").document("Work").collection("Work").document("n1")
                .set(note("n1", "Title" + w + "a", "body " + w + "b here", "", 0, "2024-01-01")));

        // The "searchTerm" extra makes the activity search on start. w+"a" occurs only in the
        // note's title.
        Intent intent = new Intent(app, SearchActivity.class).putExtra("searchTerm", w + "a");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        RecyclerView results = activity.findViewById(R.id.recyclerView);
        assertEquals(1, count(results));
        // w+"b" occurs only in the description, so a description match counts. w+"c" occurs
        // nowhere and empties the list.
        search(activity, w + "b");
        assertEquals(1, count(results));
        search(activity, w + "c");
        assertEquals(0, count(results));

        // newest first, a repeated term moved up and not listed twice
        assertEquals(w + "c", recent(activity).get(0));
        assertEquals(w + "b", recent(activity).get(1));
        search(activity, w + "a");
        List<String> terms = recent(activity);
        assertEquals(w + "a", terms.get(0));
        // The first and last index are equal only when the term appears exactly once.
        assertEquals(terms.indexOf(w + "a"), terms.lastIndexOf(w + "a"));

        // a recent search tapped searches again
        RecyclerView recents = list(activity, R.id.recent_searches_recycler);
        // The tap stores the term again, so the clock moves on first to give it a newer time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The index from recent() is also the child position, because both come from the same
        // laid-out children.
        recents.getChildAt(terms.indexOf(w + "b")).performClick();
        idle();
        assertEquals(w + "b", ((TextView) activity.findViewById(R.id.searchField)).getText().toString());
        assertEquals(1, count(results));
        assertEquals(w + "b", recent(activity).get(0));
    }

    @Test
    public void suggestionInKoreanWithTheTypedWordIsShown() throws Exception {
        // Stored directly in the database at the current time. The typed word w comes last, after
        // the Korean words.
        new DatabaseRepository(app).addRecentSearch(new RecentSearch(System.currentTimeMillis(), "한국어 단어장 정리 " + w));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListAdapter suggestions = ((AutoCompleteTextView) activity.findViewById(R.id.searchField)).getAdapter();
        ((Filterable) suggestions).getFilter().filter(w);
        for (int i = 0; i < 100 && suggestions.getCount() != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        // shown on a thread of its own, so that a highlight that never ends fails the test
        FutureTask<View> shown = new FutureTask<>(() -> suggestions.getView(0, null, null));
        Thread thread = new Thread(shown);
        // A daemon thread doesn't keep the JVM alive if getView never returns.
        thread.setDaemon(true);
        thread.start();
        // get() throws TimeoutException after 10 s, which fails the test instead of hanging it.
        TextView row = shown.get(10, TimeUnit.SECONDS).findViewById(android.R.id.text1);
        assertEquals("한국어 단어장 정리 " + w, row.getText().toString());
    }

    private static List<String> titles(RecyclerView recyclerView, String w) {
        // Idles first so pending Firestore results reach the adapter. It then keeps only titles
        // containing w, dropping templates stored by other runs.
        idle();
        TemplatesAdapter adapter = (TemplatesAdapter) recyclerView.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getTitle().contains(w)) titles.add(adapter.getItem(i).getTitle());
        }
        return titles;
    }

    private static void tapCategory(TemplatesActivity activity, String category) {
        // Clicks every laid-out chip whose text equals the category. If none matches, it only
        // idles.
        RecyclerView chips = list(activity, R.id.scrollView);
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = chips.getChildAt(i).findViewById(R.id.buttonCategory);
            if (category.equals(chip.getText().toString())) chip.performClick();
        }
        idle();
    }

    @Test
    public void templatesListedByLikesAndDateFilteredAndOpened() {
        // Likes and dates are set so that each ordering differs: Popular has 50 likes from 2020,
        // Recent has 1 like from 2099, and Other has 10 likes from 2030.
        await(firestore.collection("Templates").document(w + "1").set(note(w + "1", "Popular " + w, "<p>Popular body</p>", "Cat" + w, 50, "2020-01-01")));
        await(firestore.collection("Templates").document(w + "2").set(note(w + "2", "Recent " + w, "<p>Recent body</p>", "Cat" + w, 1, "2099-01-01")));
        await(firestore.collection("Templates").document(w + "3").set(note(w + "3", "Other " + w, "<p>Other body</p>", "Misc" + w, 10, "2030-01-01")));

        TemplatesActivity activity = Robolectric.buildActivity(TemplatesActivity.class, new Intent(app, TemplatesActivity.class)).setup().get();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        List<String> all = titles(recyclerView, w);
        // The default order is likes descending: 50, 10, 1 gives Popular, Other, Recent.
        assertEquals(List.of("Popular " + w, "Other " + w, "Recent " + w), all);

        tapCategory(activity, "New");
        // "New" orders by date descending: 2099, 2030, 2020 gives Recent, Other, Popular.
        assertEquals(List.of("Recent " + w, "Other " + w, "Popular " + w), titles(recyclerView, w));

        tapCategory(activity, "Cat" + w);
        // The category keeps only the two "Cat" templates, still in newest-first order: Recent
        // (2099), then Popular (2020).
        assertEquals(List.of("Recent " + w, "Popular " + w), titles(recyclerView, w));

        // The list is looked up again after the filter changed it. Child 1 is then Popular.
        recyclerView = list(activity, R.id.recyclerView);
        recyclerView.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isTemplate", false));
        assertEquals("Popular " + w, open.getStringExtra("templateTitle"));
        assertEquals("<p>Popular body</p>", open.getStringExtra("description"));

        // Building NoteActivity from the same intent shows that the template title fills the title
        // field and the body reaches the rich editor.
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        assertEquals("Popular " + w, ((TextView) note.findViewById(R.id.edit_text_title)).getText().toString());
        assertTrue(((jp.wasabeef.richeditor.RichEditor) note.findViewById(R.id.mEditor)).getHtml().contains("Popular body"));
    }
}
