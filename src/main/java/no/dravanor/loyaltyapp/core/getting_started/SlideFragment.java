/*
 * Shows one getting-started slide. newInstance puts the image and description resource ids into
 * the arguments, which survive recreation. onCreate reads them back, and onCreateView sets the
 * image and the text.
 */
package no.dravanor.loyaltyapp.core.getting_started;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import no.dravanor.loyaltyapp.core.R;

public final class SlideFragment extends Fragment {


    public SlideFragment() {}

    public static SlideFragment newInstance(SlideItem item) {

        SlideFragment fragment = new SlideFragment();
        Bundle args = new Bundle();

        args.putInt("image_res_id", item.imageResId);
        args.putInt("description_res_id", item.descriptionResId);

        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Boxed ids are filled in onCreate and unboxed when onCreateView sets the image and text, so
     * onCreate must run first.
     */
    private Integer imageResId, descriptionResId;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getInt returns 0 when a key is absent.
        imageResId = getArguments().getInt("image_res_id");
        descriptionResId = getArguments().getInt("description_res_id");
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        view = inflater.inflate(R.layout.fragment_getting_started_slide, container, false);

        ((ImageView) view.findViewById(R.id.image)).setImageResource(imageResId);
        ((TextView) view.findViewById(R.id.description)).setText(getString(descriptionResId));

        return view;
    }
}
