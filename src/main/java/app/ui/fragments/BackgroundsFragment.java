/*
 * Shows twenty bundled drawable resources in the recycler view of the shared gallery layout. It
 * uses an integer-id adapter instead of the URL lists the parent class fills from JSON, so nothing
 * is fetched remotely. The list is built fresh each time the view is created. The host must
 * implement OnFragmentInteractionListener, or attaching fails.
 */
package app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.IntegerImageAdapter;

import com.braveno.R;

import java.util.ArrayList;

public class BackgroundsFragment extends ImageGalleryFragment {

    public BackgroundsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fondos, container, false);

        // Holds drawable resource ids, not URLs, in display order from burbuja1 to burbuja20.
        ArrayList<Integer> imageUrls = new ArrayList<>();
        imageUrls.add(R.drawable.burbuja1);
        imageUrls.add(R.drawable.burbuja2);
        imageUrls.add(R.drawable.burbuja3);
        imageUrls.add(R.drawable.burbuja4);
        imageUrls.add(R.drawable.burbuja5);
        imageUrls.add(R.drawable.burbuja6);
        imageUrls.add(R.drawable.burbuja7);
        imageUrls.add(R.drawable.burbuja8);
        imageUrls.add(R.drawable.burbuja9);
        imageUrls.add(R.drawable.burbuja10);
        imageUrls.add(R.drawable.burbuja11);
        imageUrls.add(R.drawable.burbuja12);
        imageUrls.add(R.drawable.burbuja13);
        imageUrls.add(R.drawable.burbuja14);
        imageUrls.add(R.drawable.burbuja15);
        imageUrls.add(R.drawable.burbuja16);
        imageUrls.add(R.drawable.burbuja17);
        imageUrls.add(R.drawable.burbuja18);
        imageUrls.add(R.drawable.burbuja19);
        imageUrls.add(R.drawable.burbuja20);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Tells the recycler view its own size does not depend on the items, so adapter changes
        // need no re-measure of the view.
        recyclerView.setHasFixedSize(true);

        // The adapter gets the context and the id list built just above.
        RecyclerView.Adapter adapter = new IntegerImageAdapter(getContext(), imageUrls);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked at attach time, so a host without the listener fails at once, before any view is
        // built.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
