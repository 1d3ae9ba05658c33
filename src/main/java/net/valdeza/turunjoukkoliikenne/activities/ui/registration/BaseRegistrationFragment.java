package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import androidx.fragment.app.Fragment;

/**
 * A page of RegistrationActivity's pager.
 */
public abstract class BaseRegistrationFragment extends Fragment {
}
