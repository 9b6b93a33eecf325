/*
 * Drives the home screen's document tab and the search result screen against rows seeded through
 * `Docs`, then checks both the visible row names and the stored rows after each gesture. Documents
 * inside folders are kept in the folder's JSON `children`, so nested changes are checked by
 * decoding that JSON with `Docs.children`. The small helpers lay out and read rows, click
 * selection icons, trigger the refresh layout and fire the keyboard search action. Activities
 * started by a gesture are taken from Robolectric's started-activity queue, and writes that finish
 * later are awaited with `waitFor` before asserting.
 */
package com.rx.scan.quick

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvoro.klkdfd.photodetail.PhotoDetailActivity
import com.elvoro.photo.ui.DocumentListFragment
import com.elvoro.photo.ui.PhotoViewActivity
import com.elvoro.photo.ui.SearchResultActivity
import com.model.photo.Photo
import com.module.main.MainActivity
import com.rx.scan.quick.Docs.children
import com.rx.scan.quick.Docs.doc
import com.rx.scan.quick.Docs.folder
import com.rx.scan.quick.Docs.input
import com.rx.scan.quick.Docs.row
import com.rx.scan.quick.Docs.seed
import com.rx.scan.quick.Docs.stored
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class DocumentsTest : AppTest() {
    /**
     * Lays out the list through `row` for every adapter position, so it reads all items; `row`
     * throws if a position has no bound view holder.
     */
    private fun names(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { row(rv, it).findViewById<TextView>(R.id.tv_name).text.toString() }
    private fun shown(root: View, id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Clicking a row's select icon enters selection mode and toggles that row.
     */
    private fun select(rv: RecyclerView, pos: Int) = row(rv, pos).findViewById<View>(R.id.iv_select).performClick()
    /** The home screen's document tab, opened by its tab button. */
    private fun documentTab(): DocumentListFragment {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        act.findViewById<View>(R.id.tv_tab_document).performClick()
        // `single()` fails the test if the tab click attached zero or several document fragments.
        return act.supportFragmentManager.fragments.filterIsInstance<DocumentListFragment>().single()
    }

    /** A pull to refresh: the layout's own refresh runs through its header to the listener. */
    private fun refresh(root: View) {
        root.findViewById<SmartRefreshLayout>(R.id.sry_content).autoRefresh()
        // Advancing the clock lets the layout's delayed refresh callbacks reach the fragment's
        // listener before the test goes on.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }
    private fun search(et: EditText, text: String) {
        et.setText(text)
        // Calls the editor action directly with the search action, as the keyboard's search key
        // would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** J10: the document tab lists, opens, selects, renames, deletes, sorts, refreshes and searches. */
    @Test
    fun documentListDrivesTheStoredDocuments() {
        // Top level: 旧文 at 1000, folder F at 2000, 新文 at 3000, 酒 at 500 with type 3; F holds G
        // (which holds 深) and 浅.
        seed(doc("旧文", 1000), folder("F", 2000, 0, folder("G", 2100, 1, doc("深", 2200, 2)), doc("浅", 2300, 1)),
            doc("新文", 3000), doc("酒", 500, type = 3))
        val ids = stored().associate { it.name to it.id }
        val frag = documentTab()
        val act = frag.requireActivity()
        val root = frag.requireView()
        val rv = root.findViewById<RecyclerView>(R.id.rv_document)
        waitFor { rv.adapter!!.itemCount == 4 }
        // Top-level rows are ordered newest first: 3000, 2000, 1000, 500.
        assertEquals(listOf("新文", "F", "旧文", "酒"), names(rv))

        row(rv, 1).performClick()
        // Entering F shows its children in stored order, G (2100) before the newer 浅 (2300); the
        // re-sort appears only after going back.
        assertEquals(listOf("G", "浅"), names(rv))
        assertTrue(shown(root, R.id.tv_back_level))
        row(rv, 0).performClick()
        assertEquals(listOf("深"), names(rv))
        row(rv, 0).performClick()
        val deep = shadowOf(act).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name, deep.component!!.className)
        // A nested document opens with the id of the top-level folder F, since only top-level rows
        // are stored as their own records.
        assertEquals(ids["F"], deep.getIntExtra("id", 0))
        assertEquals(2, deep.getParcelableExtra<Photo>("photos")!!.type)
        root.findViewById<View>(R.id.tv_back_level).performClick()
        assertEquals(listOf("浅", "G"), names(rv)) // going back re-sorts the level newest first
        root.findViewById<View>(R.id.tv_back_level).performClick()
        assertEquals(listOf("新文", "F", "旧文", "酒"), names(rv))
        // At the top level the back control is hidden again.
        assertEquals(View.GONE, root.findViewById<View>(R.id.tv_back_level).visibility)

        row(rv, 0).performClick()
        val open = shadowOf(act).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name, open.component!!.className)
        assertEquals(ids["新文"], open.getIntExtra("id", 0))
        assertEquals("新文", open.getParcelableExtra<Photo>("photos")!!.title)
        row(rv, 3).performClick()
        // 酒 has type 3 and opens PhotoViewActivity instead of the detail screen.
        assertEquals(PhotoViewActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)

        select(rv, 2)
        // With one row selected, the bottom action bar and rename are both shown.
        assertTrue(shown(root, R.id.ly_buttom_action) && shown(root, R.id.tv_rename))
        root.findViewById<View>(R.id.tv_all_selector).performClick()
        assertTrue(frag.adapter.data.all { it.isSelected })
        // After selecting all four rows, rename is hidden because it applies to a single item.
        assertEquals(View.GONE, root.findViewById<View>(R.id.tv_rename).visibility)
        root.findViewById<View>(R.id.tv_cancel).performClick()
        // Cancel clears every selection and brings back the top bar.
        assertTrue(frag.adapter.data.none { it.isSelected } && shown(root, R.id.ly_top))

        select(rv, 0)
        root.findViewById<View>(R.id.tv_rename).performClick()
        input("新名")
        // The rename is stored later, so the test waits on the repository; 新名 keeps time 3000 and
        // stays at position 0.
        waitFor { stored().any { it.name == "新名" } }
        assertEquals("新名", names(rv)[0])

        select(rv, 2)
        root.findViewById<View>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { stored().none { it.name == "旧文" } }
        // Position 2 was 旧文; it is removed only after the confirm dialog's confirm button is
        // clicked.
        assertEquals(listOf("新名", "F", "酒"), names(rv))

        tap(root.findViewById(R.id.iv_sort))
        // After the sort tap, 酒 (500) comes before 新名 (3000), so this order is no longer newest
        // first.
        assertEquals(listOf("F", "酒", "新名"), names(rv))

        seed(doc("最新", 9000))
        refresh(root)
        waitFor { rv.adapter!!.itemCount == 4 }
        // The refresh reloads from storage with newest first, putting 最新 (9000) on top ahead of
        // the earlier order.
        assertEquals(listOf("最新", "新名", "F", "酒"), names(rv))

        root.findViewById<View>(R.id.iv_search).performClick()
        assertTrue(shown(root, R.id.ly_search))
        val et = root.findViewById<EditText>(R.id.et_search_content)
        search(et, "  ")
        // Text of only spaces counts as empty: a toast appears and no search screen is started.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
        search(et, "浅")
        // The search screen is started for a result, so it is read from the for-result queue.
        val s = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals(SearchResultActivity::class.java.name, s.component!!.className)
        assertEquals("浅", s.getStringExtra("keyword"))
    }

    /** J10 branch: renaming and deleting inside a folder rewrite that folder's children (the folder row stays). */
    @Test
    fun deleteInsideFolderRewritesTheFolder() {
        // One top-level folder holding 甲 (110) and 乙 (120); nothing else is stored.
        seed(folder("F", 100, 0, doc("甲", 110, 1), doc("乙", 120, 1)))
        val frag = documentTab()
        val root = frag.requireView()
        val rv = root.findViewById<RecyclerView>(R.id.rv_document)
        waitFor { frag.adapter.data.size == 1 }
        row(rv, 0).performClick()
        assertEquals(listOf("甲", "乙"), names(rv))
        select(rv, 1)
        root.findViewById<View>(R.id.tv_rename).performClick()
        input("丙")
        // Renaming 乙 inside F rewrites F's `children` JSON while F stays the only stored row.
        waitFor { children(stored().single()).map { it.name } == listOf("甲", "丙") }
        root.findViewById<View>(R.id.tv_back_level).performClick()
        // Keeps the current list reference so the wait below can tell, by identity, when the
        // refresh has replaced it with a new load.
        val before = frag.documents
        refresh(root)
        waitFor { frag.documents !== before && frag.adapter.data.size == 1 }
        row(rv, 0).performClick()
        // After a fresh load, the renamed child still shows, so the rename was stored and not only
        // shown.
        assertEquals(listOf("甲", "丙"), names(rv))
        select(rv, 0)
        root.findViewById<View>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Deleting 甲 leaves F with the single child 丙.
        waitFor { children(stored().single()).map { it.name } == listOf("丙") }
        assertEquals(listOf("丙"), names(rv))
    }

    /** J11: search finds names at all three levels; share, rename, delete at the nested levels; opens a result. */
    @Test
    fun searchFindsAllLevelsAndActsOnThem() {
        // 报告一 is top level; 报告二 is F's child 0; 报告三 is inside G, F's child 1; 其他 and the folder
        // names do not match the keyword.
        seed(doc("报告一", 100), folder("F", 200, 0, doc("报告二", 210, 1), folder("G", 220, 1, doc("报告三", 230, 2))), doc("其他", 300))
        val fid = stored().single { it.name == "F" }.id
        val intent = Intent(Docs.app, SearchResultActivity::class.java).putExtra("keyword", "报告")
        val act = Robolectric.buildActivity(SearchResultActivity::class.java, intent).setup().get()
        val root = act.window.decorView
        val rv = act.findViewById<RecyclerView>(R.id.rv_document)
        // Only the three names containing the keyword are listed, taken from all three levels.
        waitFor { act.items.size == 3 }
        assertEquals(listOf("报告一", "报告二", "报告三"), names(rv))

        select(rv, 0); select(rv, 2)
        assertTrue(shown(root, R.id.ly_buttom_action))
        // Two rows are selected, so rename is hidden; each selected document has one page, hence
        // two streams below.
        assertEquals(View.GONE, root.findViewById<View>(R.id.tv_rename).visibility)
        root.findViewById<View>(R.id.tv_share).performClick()
        // The share is started through a chooser, so the actual send intent is read from the
        // chooser's `EXTRA_INTENT`.
        val share = shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(2, share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)

        select(rv, 2)
        root.findViewById<View>(R.id.tv_rename).performClick()
        input("报告叁")
        // Path to the level-2 document: F, then its child 1 (G), then G's only child.
        waitFor { children(children(stored().single { it.id == fid })[1]).single().name == "报告叁" }
        waitFor { names(rv) == listOf("报告一", "报告二", "报告叁") }

        select(rv, 1)
        root.findViewById<View>(R.id.tv_rename).performClick()
        input("报告贰")
        // F's child 0 is the level-1 result, now renamed.
        waitFor { children(stored().single { it.id == fid })[0].name == "报告贰" }

        select(rv, 0); select(rv, 1)
        root.findViewById<View>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // One delete covers two levels: the top-level row disappears from storage, and F's
        // `children` loses the nested entry.
        waitFor { stored().none { it.name == "报告一" } && children(stored().single { it.id == fid }).none { it.name == "报告贰" } }
        assertEquals(listOf("报告叁"), names(rv))

        row(rv, 0).performClick()
        val open = shadowOf(act).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name, open.component!!.className)
        // As on the document tab, opening a nested result passes F's id.
        assertEquals(fid, open.getIntExtra("id", 0))
        assertEquals("报告叁", open.getParcelableExtra<Photo>("photos")!!.title)
        select(rv, 0)
        root.findViewById<View>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Deleting the last result empties G's children while G itself stays in F.
        waitFor { children(children(stored().single { it.id == fid }).single()).isEmpty() }

        // An empty query gives the same toast as a blank one.
        search(act.findViewById(R.id.et_search_content), "")
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
    }

    /** The document tab shares every page of the selected documents in one share, and adds a top-level folder. */
    @Test
    fun shareSelectedDocumentsAndAddFolder() {
        // 甲 has two pages and the others one; times 100, 200, 300 put 丙 at row 0 and 甲 at row 2.
        seed(doc("甲", 100, pages = listOf(Docs.page("a1.jpg"), Docs.page("a2.jpg"))), doc("乙", 200), doc("丙", 300))
        val frag = documentTab()
        val act = frag.requireActivity()
        val root = frag.requireView()
        val rv = root.findViewById<RecyclerView>(R.id.rv_document)
        waitFor { frag.adapter.data.size == 3 }
        select(rv, 0); select(rv, 2)
        root.findViewById<View>(R.id.tv_share).performClick()
        val share = shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        // Streams follow row order: 丙's page first, then both of 甲's pages; unselected 乙
        // contributes nothing.
        assertEquals(listOf("丙.jpg", "a1.jpg", "a2.jpg"), share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.lastPathSegment })
        // A single chooser carries every page; no second activity is started.
        assertEquals(null, shadowOf(act).nextStartedActivity)

        root.findViewById<View>(R.id.iv_add_fold).performClick()
        // An empty name gives a toast and creates no folder.
        input("")
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast())
        root.findViewById<View>(R.id.iv_add_fold).performClick()
        input("新夹")
        waitFor { frag.adapter.data.size == 4 }
        val f = stored().single { it.isFolder }
        // The new folder is stored at level 0 and, being newest, is listed first.
        assertEquals(listOf("新夹", 0), listOf(f.name, f.level))
        assertEquals("新夹", names(rv)[0])
    }
}
