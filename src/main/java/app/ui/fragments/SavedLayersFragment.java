/*
 * Lists PNG files saved in a layers folder under the app's private files directory, newest first,
 * and shows them through LayerAdapter in the shared gallery layout. When no PNG is found, an
 * empty-state view is made visible; the recycler view is still given an adapter over the empty
 * list. The folder is scanned each time the view is created, so layers saved since then appear on
 * the next creation. The host must implement OnFragmentInteractionListener.
 */
package app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.LayerAdapter;

import com.braveno.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class SavedLayersFragment extends ImageGalleryFragment {

    public SavedLayersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fondos, container, false);

        // Holds the File objects handed to LayerAdapter.
        ArrayList<File> imageUrls = new ArrayList<>();

        File filesDir = getContext().getFilesDir();
        File myDir = new File(filesDir, "layers");
        if (myDir.exists()) {

            // listFiles returns null when the path is not a readable directory, hence the check
            // below.
            File[] allFiles = myDir.listFiles();

            if (allFiles != null) {
                // Newest files first
                Arrays.sort(allFiles, new Comparator() {
                    // A larger lastModified sorts first: files stamped 200 and 100 come out as
                    // 200, then 100. Equal stamps return 0 and keep their listing order, because
                    // the object sort is stable.
                    public int compare(Object fir, Object sec) {
                        if (((File) fir).lastModified() > ((File) sec).lastModified()) {
                            return -1;
                        } else if (((File) fir).lastModified() < ((File) sec).lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                for (File file : allFiles) {
                    // The suffix test is case-sensitive, so a file ending in .PNG is skipped.
                    if (file.getPath().endsWith(".png")) {
                        imageUrls.add(file);
                    }
                }
            }
        }

        // Decided after filtering, so a folder holding only non-PNG files still shows the
        // empty-state view.
        if (imageUrls.size() == 0) {
            view.findViewById(R.id.capas_no_salvadas).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.capas_no_salvadas).setVisibility(View.GONE);
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.Adapter adapter = new LayerAdapter(getContext(), imageUrls);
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
        // Attaching fails at once when the host lacks the listener.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
