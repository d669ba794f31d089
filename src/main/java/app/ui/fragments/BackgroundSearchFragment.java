package app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.braveno.R;

import base.BaseFragment;

//Fragment con buscador de fondos, haciendo requests a Pixabay
public class BackgroundSearchFragment extends ImageGalleryFragment // Fragmento para buscar fondos
{

    /**
     * Passes the callback straight through to withActivity(callback) and does no other work itself.
     */
    public static void runWhenActivityReady(BackgroundSearchFragment fragment, BaseFragment.ActivityCallback callback) {
        fragment.withActivity(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Pressing Done on the keyboard triggers the same handler as the search button. The default
     * background list loads as soon as the view is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Logica para obtener fondos de json

        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_fondos_buscador, container, false);
        TextView edittext = root.findViewById(R.id.buscarFondosTexto);
        edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is forwarded. Returning false leaves the editor to handle the action
                // as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    root.findViewById(R.id.buscarFondos).callOnClick();
                }
                return false;
            }
        });

        root.findViewById(R.id.buscarFondos).setOnClickListener(new SearchClickListener(this, root, edittext));
        // This is the content shown before any search. SearchClickListener reloads this same URL
        // for a blank query, so the two must stay in step.
        loadImages(root, "https://cdn.example/imgs/imagesfondoss.json", "fondos");
        return root;
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.

        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            // With no focused view there is no window token to read, so a new view stands in for
            // the call.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentInteractionListener fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
