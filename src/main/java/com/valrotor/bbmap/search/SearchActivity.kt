/*
 * Runs a search screen where the user types or dictates a query, sees suggestions from
 * SearchViewModel in a RecyclerView, and hands the chosen SearchSugg back to the caller as the
 * activity result. Each text change is pushed into the model with updateQuery. The model's
 * searchSuggs LiveData is observed to refill the adapter. Pressing Done picks the first suggestion
 * right away when the model's query already equals the field text. Otherwise mPendingDone defers
 * that pick until the observer sees results for the current text.
 */
package com.valrotor.bbmap.search

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.valrotor.bbmap.R
import com.valrotor.bbmap.databinding.ActivitySearchBinding
import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.ui.BaseActivity
import com.fenrovo.util.ContextUtils
import com.fenrovo.util.UiUtils

class SearchActivity : BaseActivity() {

    private val model: SearchViewModel by viewModels()

    private lateinit var _binding: ActivitySearchBinding
    private var mItemVoiceSearch: MenuItem? = null
    private var mItemCancel: MenuItem? = null
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mAdapter: SearchSuggAdapter
    /**
     * Set when Done is pressed before the model's query matches the field text. Cleared by any
     * further edit, or once the observer has acted on it.
     */
    private var mPendingDone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(_binding.root)

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        mLayoutManager = LinearLayoutManager(this)
        _binding.recyclerview.layoutManager = mLayoutManager
        _binding.recyclerview.itemAnimator = null
        mAdapter = SearchSuggAdapter(this).apply {
            onClickListener = { onSpotPredictionClick(it) }
        }
        model.online = ContextUtils.isOnlineMode(this)
        // Each element is cast to SearchSugg, so an extra array holding any other Parcelable type
        // throws ClassCastException here.
        intent.getParcelableArrayExtra(EXTRA_DEFAULT_SUGGESTION)?.let {
            model.suggestions = it.map { pre -> (pre as SearchSugg) }.toTypedArray()
        }

        _binding.textQuery.isSingleLine = true
        _binding.textQuery.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any edit cancels a pending Done, so a stale press cannot select a suggestion
                // after the user keeps typing.
                mPendingDone = false
                // An empty field shows the voice item and a non-empty field shows cancel. Both
                // items stay null until onCreateOptionsMenu runs, so before then the ?. calls skip
                // the toggle.
                if (TextUtils.isEmpty(s)) {
                    mItemVoiceSearch?.isVisible = true
                    mItemCancel?.isVisible = false
                } else {
                    mItemVoiceSearch?.isVisible = false
                    mItemCancel?.isVisible = true
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // onTextChanged runs before afterTextChanged, so the model query is updated before
                // the pending flag is cleared.
                model.updateQuery(s.toString())
            }
        })
        _binding.textQuery.setOnEditorActionListener { v, action, event ->
            when {
                action == EditorInfo.IME_ACTION_DONE -> {
                    // Equal text means searchSuggs belongs to the current query. For example, with
                    // field "caf", model query "caf" and loadedCount 3, item 0 is returned at
                    // once.
                    if (_binding.textQuery.text.toString() == model.query.value) {
                        if ((model.searchSuggs.value?.loadedCount ?: 0) > 0) {
                            model.searchSuggs.value?.get(0)?.let {
                                onSpotPredictionClick(it)
                            }
                        }
                    } else {
                        // Pick the first suggestion once results for the current text arrive
                        mPendingDone = true;
                    }
                    // Returning true consumes Done in both branches. Any other editor action
                    // returns false and gets default handling.
                    true
                }
                else -> false
            }
        }

        _binding.recyclerview.adapter = mAdapter
        showSoftKeyboard(_binding.textQuery)

        model.searchSuggs.observe(this) {
            mAdapter.submitList(it)
            // The pending flag is cleared only when the text matches the model query. It is
            // cleared even if the list is empty, so a later list cannot trigger a selection.
            if (mPendingDone) {
                if (_binding.textQuery.text.toString() == model.query.value) {
                    mPendingDone = false
                    if (it != null && it.loadedCount > 0) {
                        it.get(0)?.let {
                            onSpotPredictionClick(it)
                        }
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Passing zero for both animations turns off the transition when the screen leaves.
        overridePendingTransition(0, 0)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_search, menu)

        mItemVoiceSearch = menu.findItem(R.id.action_voice_search)
        mItemCancel = menu.findItem(R.id.action_cancel)
        // Cancel starts hidden to match the empty field; the text watcher toggles it after that.
        mItemCancel?.isVisible = false

        mItemVoiceSearch?.icon = UiUtils.tintDrawable(mItemVoiceSearch?.icon,
            resources.getColor(R.color.icon_default))
        mItemCancel?.icon = UiUtils.tintDrawable(mItemCancel?.icon,
            resources.getColor(R.color.icon_default))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Clearing the text goes through the watcher, which resets the query and swaps the
            // voice item back in.
            R.id.action_cancel -> _binding.textQuery.setText("")

            R.id.action_voice_search -> {
                // Create an intent that can start the Speech Recognizer activity
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                }
                startActivityForResult(intent, SPEECH_REQUEST_CODE)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            // Only the first recognition result is used, and it is appended rather than replacing
            // the text. For example, "pizza " plus "near me" gives "pizza near me", which then
            // flows through the watcher.
            val results = data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results?.isNotEmpty() == true) {
                results[0].let {
                    _binding.textQuery.setText(_binding.textQuery.text.toString() + it)
                }
            }
        }
    }

    private fun onSpotPredictionClick(searchSugg: SearchSugg) {
        val data = Intent().apply {
            // The cast requires SearchSugg to be Parcelable; the caller reads it back under
            // EXTRA_SPOT_PREDICTION.
            putExtra(EXTRA_SPOT_PREDICTION, searchSugg as Parcelable)
        }
        setResult(RESULT_OK, data)
        finish()
    }

    companion object {
        const val EXTRA_SPOT = "extra_spot"
        const val EXTRA_DEFAULT_SUGGESTION = "extra_default_suggestion"
        const val EXTRA_SPOT_PREDICTION = "extra_spot_prediction"

        /**
         * Lets onActivityResult tell the speech recognizer's reply apart from other results.
         */
        private const val SPEECH_REQUEST_CODE = 1000
    }
}
