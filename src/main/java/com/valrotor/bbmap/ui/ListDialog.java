/*
 * Shows a titled list dialog and passes the option the user taps to a listener. newInstance puts
 * the title and options into the fragment's arguments and keeps the listener in a field.
 * onCreateDialog reads the arguments back and turns each option's title into a list row. Option is
 * Parcelable so it can be stored in the Bundle. The listener is not stored in the Bundle, so a
 * fragment rebuilt by the system has none and taps do nothing.
 */
package com.valrotor.bbmap.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class ListDialog extends DialogFragment {

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_OPTIONS = "arg_options";

    private ListDialogListener mListener;

    public interface ListDialogListener {
        void onItemClick(Option selected);
    }

    /**
     * Pairs a key with the text shown for it. The constructor must read key then title, the same
     * order writeToParcel writes them.
     */
    public static class Option implements Parcelable {
        public String key;
        public CharSequence title;

        public Option(String key, CharSequence title) {
            this.key = key;
            this.title = title;
        }

        protected Option(Parcel in) {
            key = in.readString();
            // Reads the title as a CharSequence, so any text styling written by
            // TextUtils.writeToParcel comes back.
            title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        }

        public static final Creator<Option> CREATOR = new Creator<Option>() {
            @Override
            public Option createFromParcel(Parcel in) {
                return new Option(in);
            }

            @Override
            public Option[] newArray(int size) {
                return new Option[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            TextUtils.writeToParcel(title, dest, flags);
        }
    }

    public static ListDialog newInstance(String title, ArrayList<Option> options, ListDialogListener listener) {
        ListDialog listDialog = new ListDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putParcelableArrayList(ARG_OPTIONS, options);
        listDialog.setArguments(args);
        listDialog.mListener = listener;
        return listDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final Bundle args = getArguments();

        // The arguments must hold the options list; a missing list would make options.size()
        // throw.
        final ArrayList<Option> options = args.getParcelableArrayList(ARG_OPTIONS);
        final int size = options.size();
        CharSequence[] array = new CharSequence[size];

        for (int i = 0; i < size; i++) {
            array[i] = options.get(i).title;
        }

        builder.setTitle(args.getString(ARG_TITLE, null)).setItems(array,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // which is the tapped row's position. It indexes options directly
                            // because the rows were filled in list order.
                            mListener.onItemClick(options.get(which));
                        }
                    }
                });
        return builder.create();
    }
}
