/*
 * Contact screen with two actions: a button that opens an email chooser addressed to a fixed
 * support address, and a text that asks the hosting BaseActivity to place a call.
 */
package com.torlevel.picsati.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torlevel.picsati.R;
import com.torlevel.picsati.activities.BaseActivity;

public class ContactUsFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    /**
     * Both parameters are ignored; the result is the same as calling the empty constructor.
     */
    public static ContactUsFragment newInstance(String param1, String param2) {
        ContactUsFragment fragment = new ContactUsFragment();
        return fragment;
    }

    public ContactUsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        Button contactUsEmailButton = (Button) view.findViewById(R.id.contactus_email_button);
        contactUsEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });

        TextView callTextLeb = (TextView) view.findViewById(R.id.call_text_leb);
        // Casts the host to BaseActivity, so this fragment must sit inside one.
        callTextLeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).callPicsatiLeb();
            }
        });
        return view;
    }

    /**
     * Forwards the uri only while mListener is non-null; onDetach sets it back to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void sendEmail() {

        // ACTION_SENDTO with a mailto uri limits the chooser to apps that handle email addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@support.example"));
        intent.putExtra(Intent.EXTRA_EMAIL, "info@support.example");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Contact us");
        intent.putExtra(Intent.EXTRA_TEXT, "");

        // If no app can take the intent, a short toast is shown instead of letting
        // ActivityNotFoundException escape.
        try {
            startActivity(Intent.createChooser(intent, "Send mail"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void callPicsatiUAE() {
        // ACTION_CALL places the call without the dialer screen, which needs the CALL_PHONE
        // permission granted.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0000000000000"));
        startActivity(intent);
    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
