package perille;

import app.journey.WebExternalPageFragment;

/**
 * The Perille tab: the journey planner page of the "target_url" argument. MainActivity's search
 * button loads its start page again (update).
 */
public class PerilleFragment extends WebExternalPageFragment {
}
