/*
 * Shows a yes/no alert asking whether to scan another card, naming the card through CardsResolver
 * from the label in the parameters stored in the fragment arguments. On attach, a parent fragment
 * that implements Listener becomes the listener; otherwise a fallback that only logs warnings
 * receives the answer. Yes calls onScanAnotherCardAsked, while No and a cancelled dialog both call
 * onScanAnotherCardCancelled. Create it with newInstance so the arguments exist when
 * onCreateDialog reads them, and onCreate runs before onCreateDialog to create the resolver.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

/**
 * Dialog to question the user about if he wants to scan another card
 */
public class CardScanAnotherDialogFragment extends PatchedDialogFragment {

    public static final String TAG = CardScanAnotherDialogFragment.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the parameters and getParameters reads them.
     */
    private static final String KEY_PARAMETERS = Authorities.createKeyConst(TAG, "parameters");

    private CardsResolver mCardsResolver;

    public interface Listener {

        void onScanAnotherCardAsked();
        void onScanAnotherCardCancelled();

        /**
         * Default listener kept until a real one is set, so the callbacks never hit a null
         * reference; it only logs.
         */
        public final static Listener FALLBACK = new Listener() {

            @Override
            public void onScanAnotherCardAsked() {

                Log.w(TAG, "Fallback: onScanAnotherCardAsked()");
            }

            @Override
            public void onScanAnotherCardCancelled() {

                Log.w(TAG, "Fallback: onScanAnotherCardCancelled()");
            }
        };
    }

    private Listener mListener = Listener.FALLBACK;

    public static CardScanAnotherDialogFragment newInstance(CardScannerParameters parameters) {

        CardScanAnotherDialogFragment f = new CardScanAnotherDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_PARAMETERS, parameters);

        f.setArguments(arguments);

        return f;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Only a parent fragment is checked; a hosting activity that implements Listener is not
        // picked up here and must call setListener itself.
        if (getParentFragment() instanceof Listener) {

            setListener((Listener) getParentFragment());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Created here because onCreateDialog runs after onCreate and needs the resolver to build
        // its message.
        mCardsResolver = new CardsResolver(getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The card title resolved from the parameters' label is inserted into the message format
        // string.
        String message = getString(
                R.string.scan_card_another_dialog_message,
                mCardsResolver.getTitle(getParameters().getCardLabel()));

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.scan_card_another_dialog_title)
                .setMessage(message)
                .setNegativeButton(
                        R.string.scan_card_another_dialog_button_no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                onScanAnotherCardCancelled();
                            }
                        })
                .setPositiveButton(
                        R.string.scan_card_another_dialog_button_yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                onScanAnotherCardAsked();
                            }
                        })
                .create();
    }

    /**
     * Dismissing by back press or outside touch is reported the same way as pressing No.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        onScanAnotherCardCancelled();
    }

    public void setListener(Listener listener) {

        // Null resets to the fallback, so mListener is never null.
        mListener = listener == null ? Listener.FALLBACK : listener;
    }

    public CardScannerParameters getParameters() {

        Bundle arguments = getArguments();

        // Requires arguments set by newInstance; without them getArguments returns null and this
        // call throws.
        return arguments.getParcelable(KEY_PARAMETERS);
    }

    private void onScanAnotherCardAsked() {

        mListener.onScanAnotherCardAsked();
    }

    private void onScanAnotherCardCancelled() {

        mListener.onScanAnotherCardCancelled();
    }
}
