/*
 * Lists the source files in src/main/java/app/ui/binding, loads each class by name, and calls its
 * static inflate(LayoutInflater, ViewGroup, boolean) through reflection. It uses the inflater of a
 * themed AppCompatActivity that has been set up. Classes with no such method are skipped.
 * Exceptions from inflation are collected rather than thrown, so a single run reports every broken
 * binding at once. The test also fails when fewer than 80 bindings inflated.
 */
package app.ui.binding;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import net.milafen.oulunjoukkoliikenne.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Inflates every binding class through its own inflate(...), so a layout that lacks a bound view fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingInflationTest {

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // Inflated in an activity, as the app does: map layouts hold a fragment that needs its FragmentManager.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so every layout inflates with the app theme's attributes.
        controller.get().setTheme(R.style.AppTheme);
        LayoutInflater inflater = controller.setup().get().getLayoutInflater();
        // The path is relative to the working directory, so the test must run from the module
        // root. File.list returns null when the directory is not found there.
        String[] sources = new File("src/main/java/app/ui/binding").list();
        // Sorting keeps the list of failures in the same order from run to run.
        Arrays.sort(sources);
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (String source : sources) {
            // Expects one public class per file, named after the file.
            String name = "app.ui.binding." + source.replace(".java", "");
            Method inflate;
            try {
                inflate = Class.forName(name).getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            } catch (NoSuchMethodException bindOnly) {
                continue;
            }
            try {
                // Inflated with no parent and not attached to a root. A null result counts as an
                // assertion failure and is not collected.
                assertNotNull(inflate.invoke(null, inflater, null, false));
                inflated++;
            } catch (InvocationTargetException e) {
                // InvocationTargetException wraps the exception thrown inside inflate, and
                // getCause reports that original exception.
                failures.add(name + ": " + e.getCause());
            }
        }
        if (!failures.isEmpty()) {
            throw new AssertionError(failures.size() + " bindings failed:\n" + String.join("\n", failures));
        }
        // The lower bound fails the test if most classes were skipped, for example when none of
        // the file names map to a class with inflate.
        if (inflated < 80) {
            throw new AssertionError("only " + inflated + " bindings inflated");
        }
    }
}
