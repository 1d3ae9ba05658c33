package timetables;

import app.journey.WebExternalPageFragment;

/**
 * The timetables tab: the timetable page of the "target_url" argument.
 */
public class TimetablesFragment extends WebExternalPageFragment {
}
