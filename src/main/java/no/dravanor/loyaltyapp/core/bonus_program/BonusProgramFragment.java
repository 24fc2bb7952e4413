/*
 * Shows the bonus program main page for a UserInfoRRO passed in as JSON through the fragment
 * arguments. onCreateView picks a cover image by level, fills a summary list, sets a progress bar
 * whose levels are spaced evenly, and lists expiring bonuses or hides that section. View
 * references live in a holder that onCreateView creates and onDestroyView clears. onResume, which
 * runs between the two, passes both lists to ListViewHelper.
 */
package no.dravanor.loyaltyapp.core.bonus_program;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.bonus_program.ExpiringBonusRRO;
import no.dravanor.loyaltyapp.core.api.rro.bonus_program.LevelRRO;
import no.dravanor.loyaltyapp.core.api.rro.bonus_program.UserInfoRRO;
import no.dravanor.loyaltyapp.core.util.ListViewHelper;

public final class BonusProgramFragment extends Fragment {


    /**
     * Kept empty and public because the framework recreates fragments through it, so data must go
     * through newInstance and the arguments.
     */
    public BonusProgramFragment() {
    }


    /**
     * Holder for the views that onCreateView looks up; it exists only between onCreateView and
     * onDestroyView.
     */
    private static final class Views {

        ImageView coverImage;
        ListView listSummary, listExpiring;
        View expiringContainer;
    }
    private Views v;

    public static BonusProgramFragment newInstance(UserInfoRRO model) {

        final BonusProgramFragment fragment = new BonusProgramFragment();
        final Bundle args = new Bundle();
        // The model is stored as a JSON string because arguments survive recreation; onCreateView
        // parses it back with UserInfoRRO.fromJson under the same "model" key.
        args.putString("model", model.toJsonString());
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Tracks the page only on a first creation, so a restore from saved state does not count
        // again; the host must be the main_navigation Activity or the cast throws.
        if (savedInstanceState == null)
            ((no.dravanor.loyaltyapp.core.main_navigation.Activity) getActivity()).analytics.tracker.trackWithProperties("bonus_program:main_page", null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_bonus_program_main_page, container, false);

        v = new Views();
        v.coverImage = (ImageView) view.findViewById(R.id.bonus_program_cover);
        v.listSummary = (ListView) view.findViewById(R.id.bonus_summary_list);
        v.listExpiring = (ListView) view.findViewById(R.id.bonus_expiring_points_list);
        v.expiringContainer = view.findViewById(R.id.expiring_points_container);

        final UserInfoRRO userInfo = UserInfoRRO.fromJson(getArguments().getString("model"));

        int coverDrawableResId = 0;
        // Level indexes 0, 1 and 2 map to covers 1, 2 and 3; any other index keeps 0.
        switch (userInfo.getCurrentLevelIndex()) {
            case 0: coverDrawableResId = R.drawable.bonus_program_cover_level_1; break;
            case 1: coverDrawableResId = R.drawable.bonus_program_cover_level_2; break;
            case 2: coverDrawableResId = R.drawable.bonus_program_cover_level_3; break;
        }
        v.coverImage.setImageResource(coverDrawableResId);


        final FlatListAdapter summaryAdapter = new FlatListAdapter(getActivity());
        v.listSummary.setAdapter(summaryAdapter);

        FlatListAdapter.FlatListItem item;
        item = new FlatListAdapter.FlatListItem();
        item.title = getString(R.string.bonus_program_gained_points);
        item.description = getString(R.string.bonus_program_amount_of_points, userInfo.getPoints());
        summaryAdapter.add(item);
        // Below the first level there is no member type to show.
        if (userInfo.getCurrentLevel() != null) {
            item = new FlatListAdapter.FlatListItem();
            item.title = getString(R.string.bonus_program_member_type);
            item.description = userInfo.getCurrentLevel().getMemberName();
            summaryAdapter.add(item);
        }
        final LevelRRO nextLevel = userInfo.getNextLevel();
        if (nextLevel != null) {
            item = new FlatListAdapter.FlatListItem();
            item.title = getString(R.string.bonus_program_points_to_next_level);
            // Remaining points are the next level's threshold minus the user's points, e.g. 5000
            // needed and 2000 held shows 3000; the row is skipped at the top level, where
            // getNextLevel is null.
            item.description = getString(R.string.bonus_program_amount_of_points, nextLevel.getRequiredPoints() - userInfo.getPoints());
            summaryAdapter.add(item);
        }


        final LevelProgress levelProgress = new LevelProgress(userInfo);
        levelProgress.views = new LevelProgress.ProgressViews();
        levelProgress.views.progressBar = (ProgressBar) view.findViewById(R.id.bonus_progress);

        levelProgress.views.addLabel(view.findViewById(R.id.progress_label_1));
        levelProgress.views.addLabel(view.findViewById(R.id.progress_label_2));
        levelProgress.views.addLabel(view.findViewById(R.id.progress_label_3));
        levelProgress.views.addValue(view.findViewById(R.id.progress_value_1));
        levelProgress.views.addValue(view.findViewById(R.id.progress_value_2));
        levelProgress.views.addValue(view.findViewById(R.id.progress_value_3));

        // Label and value i show the name and required points of the i-th level in points order,
        // matching the three label and value views added above.
        final List<LevelRRO> orderedLevels = levelProgress.userInfo.getLevelsOrderedByPoints();
        for (int i = 0; i < orderedLevels.size(); ++i) {
            final LevelRRO level = orderedLevels.get(i);
            levelProgress.views.labels.get(i).setText(level.getName());
            levelProgress.views.values.get(i).setText(Long.toString(level.getRequiredPoints()));
        }

        final UserInfoRRO progressUserInfo = levelProgress.userInfo;
        final LevelRRO currentLevel = progressUserInfo.getCurrentLevel();
        final LevelRRO progressNextLevel = progressUserInfo.getNextLevel();

        double progressValue;

        // A null next level means the top level is reached, so the bar is full.
        if (progressNextLevel == null) {
            progressValue = 100;
        } else if (currentLevel == null) {
            // Below the first level, which sits at the start of the bar, the bar is empty.
            progressValue = 0;
        } else {

            final List<LevelRRO> levels = progressUserInfo.getLevelsOrderedByPoints();

            final int previousLevelIndex = levels.indexOf(currentLevel);

            final double maxIndicatedValue = 100; // showing uniformly distributed levels
            // The bar spaces levels evenly rather than by points, e.g. three levels give 100 / 2 =
            // 50 units per gap.
            final double oneLevelScale = maxIndicatedValue / (levels.size() - 1);

            final double pointsBaseline = currentLevel.getRequiredPoints();
            final double pointsScale = progressNextLevel.getRequiredPoints() - pointsBaseline;

            // t is how far the user has moved from the current threshold toward the next, as a
            // fraction of the gap between them.
            double t = (progressUserInfo.getPoints() - pointsBaseline) / pointsScale;

            // Example: levels at 0, 1000 and 5000, user at 2000 with current level index 1 gives t
            // = 1000 / 4000 = 0.25 and progress = 50 * 1.25 = 62.5.
            progressValue = oneLevelScale * (t + previousLevelIndex);
        }

        // setProgress takes an int, and Math.round turns 62.5 into 63.
        final int roundedProgress = (int) Math.round(progressValue);
        levelProgress.views.progressBar.setProgress(roundedProgress);


        final List<ExpiringBonusRRO> expiringBonuses = userInfo.getExpiringBonuses();
        // With no expiring bonuses the whole section, header included, is removed from layout.
        if (expiringBonuses.isEmpty()) {
            v.expiringContainer.setVisibility(View.GONE);
        } else {
            final FlatListAdapter expiringBonusesAdapter = new FlatListAdapter(getActivity());
            v.listExpiring.setAdapter(expiringBonusesAdapter);
            for (ExpiringBonusRRO expiringBonus : expiringBonuses) {
                item = new FlatListAdapter.FlatListItem();
                // Each bonus becomes one row, with its points as the title and its expiration day
                // as the description.
                item.title = getString(R.string.bonus_program_amount_of_points, expiringBonus.getPoints());
                item.description = getString(R.string.bonus_program_points_expire_at, expiringBonus.getExpirationDay());
                expiringBonusesAdapter.add(item);
            }
        }

        return view;
    }


    @Override
    public void onDestroyView() {

        // Drops the view references with the view, so the destroyed hierarchy is not held by the
        // fragment.
        v = null;

        super.onDestroyView();
    }


    @Override
    public void onResume() {

        super.onResume();

        // v is set here because onCreateView runs before onResume, and both adapters are already
        // filled.
        ListViewHelper.fitHeightToContent(v.listSummary);
        ListViewHelper.fitHeightToContent(v.listExpiring);
    }
}
