/*
 * Lets the user edit the note of a spot passed in the launching intent, loading the stored text
 * through the view model and saving it back. The spot is posted into the model, whose note
 * LiveData fills the text field, and the first value received is kept as the baseline for the
 * unsaved-changes check on back. Saving runs on an IO coroutine: it updates the note, returns the
 * spot as the result, requests a sync and finishes.
 */
package com.valrotor.bbmap.note

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.valrotor.bbmap.R
import com.valrotor.bbmap.databinding.ActivityEditNoteBinding
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.ui.BaseActivity
import com.fenrovo.util.SyncHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EditNoteActivity : BaseActivity() {

    lateinit var _binding: ActivityEditNoteBinding
    private val model : EditNoteViewModel by viewModels()
    /**
     * Set once the first note value arrives, so later emissions do not move the baseline kept in
     * initialText.
     */
    private var initialized = false
    private var initialText: String? = null

    companion object {
        const val EXTRA_SPOT = "extra_spot"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityEditNoteBinding.inflate(layoutInflater)
        setContentView(_binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val spot: SpotWithMeta? = intent.getParcelableExtra(EXTRA_SPOT)
        // Posting the spot triggers the model's switchMap, which starts the note query that the
        // observer below receives.
        model.spot.postValue(spot)

        // Every emission overwrites the field, but only the first one becomes the baseline
        // compared on back.
        model.note.observe(this, {
            if(!initialized) {
                initialized = true
                initialText = it
            }
            _binding.textNote.setText(it)
        })
        _binding.textNote.requestFocus()
    }

    override fun onBackPressed() {
        // Any difference from the baseline asks the user before leaving. Choosing stay keeps the
        // activity open, and choosing leave finishes without saving.
        if(initialText != _binding.textNote.text.toString()) {
            AlertDialog.Builder(this)
                .setMessage(R.string.warning_note_change)
                .setPositiveButton(R.string.stay) { _, _ ->
                    // nothing
                }
                .setNegativeButton(R.string.leave) { _, _ ->
                    finish()
                }
                .show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_edit_note, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            val spot = model.spot.value
            spot?.let {
                lifecycleScope.launch(Dispatchers.IO) {
                    val note = _binding.textNote.text.toString()
                    // updateNote may assign the spot a server id and always sets its note, so the
                    // spot returned below carries both.
                    model.updateNote(spot, note)

                    val returnIntent = Intent()
                    returnIntent.putExtra(EXTRA_SPOT, spot)
                    setResult(Activity.RESULT_OK, returnIntent)
                    SyncHelper.requestSyncSaves(this@EditNoteActivity)
                    finish()
                }
            }

            // The save item counts as handled even when no spot is loaded and nothing is saved.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
