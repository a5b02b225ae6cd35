/*
 * Tests the authentication profile UI against a real display: the configurator that links a
 * connection to a profile, the profile manager dialog, and the project preference page that hosts
 * the manager. Profiles and connections are put straight into a data source registry, the UI is
 * driven by sending SWT events, and private widgets are reached by reflection. Modal dialogs that
 * an action opens are answered by a timer that answer queues beforehand, so answer must be called
 * before the event that opens them.
 */
package com.renritor.ui.auth.profile;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.jkiss.dbeaver.model.access.DBAAuthProfile;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.impl.auth.AuthModelDatabaseNative;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DesktopPlatform;
import org.jkiss.dbeaver.registry.ProjectMetadata;
import org.jkiss.dbeaver.registry.auth.AuthModelDescriptor;
import org.jkiss.dbeaver.registry.configurator.DBPConnectionEditIntention;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.dialogs.connection.AuthModelSelector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthProfilesTest {

    /**
     * Shared pg driver for the test connections; the token model registered below does not list
     * it, so pg connections refuse that model.
     */
    private static final DriverDescriptor PG = new DriverDescriptor("pg", "PostgreSQL");
    private final Display display = Display.getDefault();
    private final Shell shell = new Shell(display);
    /**
     * Fresh folder per test, used as the project location where auth-profiles.properties is
     * written.
     */
    @TempDir
    Path dir;

    /**
     * Registered once for the whole class on the shared platform registry, so every test sees the
     * model.
     */
    @BeforeAll
    static void models() {
        // A model that only the "NULL" driver supports: connections on other drivers refuse it.
        ((DesktopPlatform) DBWorkbench.getPlatform()).getDataSourceProviderRegistry().addAuthModel(
            new AuthModelDescriptor("token", "Token", new AuthModelDatabaseNative(), "NULL"));
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws Exception {
        // Searches the object's class and then each superclass for the declared field. The cast to
        // T is unchecked, so a wrong expected type shows up as ClassCastException where the result
        // is used.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(object);
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Reached only when no class up to Object declares the name.
        throw new NoSuchFieldException(name);
    }

    /** Answers the modal dialogs that open next, in order: the text to type (or null) and the button to press. */
    private void answer(String... textAndButton) {
        // Steps are consumed two per dialog: first the text to type, where null types nothing,
        // then the label of the button to press.
        Deque<String> steps = new LinkedList<>(Arrays.asList(textAndButton));
        // Shells already open at this point, the test shell among them, are never answered.
        Set<Shell> known = new HashSet<>(Arrays.asList(display.getShells()));
        // Runs on the UI thread every 50 ms, so it can act while the test is blocked inside a
        // modal dialog's event loop.
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                for (Shell s : display.getShells()) {
                    // A shell is marked known before it is answered, so a later tick never answers
                    // it twice; a shell that is not yet visible is left for a later tick.
                    if (!known.contains(s) && s.isVisible()) {
                        known.add(s);
                        String text = steps.poll();
                        String button = steps.poll();
                        if (text != null) {
                            // Types into the first Text found depth first in the dialog.
                            find(s, Text.class).setText(text);
                        }
                        press(s, button);
                    }
                }
                // Rescheduling stops once every step is used; while steps remain, the timer keeps
                // polling for the next dialog.
                if (!steps.isEmpty()) {
                    display.timerExec(50, this);
                }
            }
        });
    }

    static void press(Shell shell, String label) {
        // Labels are compared with '&' removed, because SWT marks mnemonics with it; no match
        // throws NoSuchElementException. notifyListeners runs the selection handlers directly, as
        // a click would.
        all(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label))
            .findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
    }

    static <T extends Control> T find(Composite root, Class<T> type) {
        // Returns the first match of the pre-order walk in all, and throws NoSuchElementException
        // when there is none.
        return all(root, type).iterator().next();
    }

    static <T extends Control> java.util.List<T> all(Composite root, Class<T> type) {
        java.util.List<T> result = new java.util.ArrayList<>();
        // Pre-order walk over descendants: each control is added before its children, the root
        // itself is never included, and a matching composite is still searched for matching
        // children.
        for (Control c : root.getChildren()) {
            if (type.isInstance(c)) {
                result.add(type.cast(c));
            }
            if (c instanceof Composite) {
                result.addAll(all((Composite) c, type));
            }
        }
        return result;
    }

    /**
     * Each helper profile uses the database native model and is stored in the registry at once.
     */
    private static DBAAuthProfile profile(DBPDataSourceRegistry registry, String id, String name) {
        DBAAuthProfile profile = new DBAAuthProfile(registry.getProject());
        profile.setProfileId(id);
        profile.setProfileName(name);
        profile.setAuthModelId(AuthModelDatabaseNative.ID);
        registry.updateAuthProfile(profile);
        return profile;
    }

    /**
     * A pg connection on the profile auth model; adding it to the registry makes the given profile
     * count as in use for the manager's checks.
     */
    private static DataSourceDescriptor connection(DBPDataSourceRegistry registry, String profileId) {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setAuthModelId("profile");
        cfg.setAuthProperty("profile-id", profileId);
        DataSourceDescriptor ds = new DataSourceDescriptor(registry, "pg-main", PG, cfg);
        registry.addDataSource(ds);
        return ds;
    }

    @Test
    void selectorStoresTheChosenProfileId() {
        DBPDataSourceRegistry registry = new ProjectMetadata("p", null).getDataSourceRegistry();
        profile(registry, "a", "Admin");
        profile(registry, "r", "Reader");
        DataSourceDescriptor ds = connection(registry, "a");
        shell.setLayout(new GridLayout(2, false));
        AuthModelProfileConfigurator configurator = new AuthModelProfileConfigurator();
        configurator.createControl(shell, null, () -> {});
        configurator.loadSettings(ds);
        Combo combo = find(shell, Combo.class);
        // Items show each profile's name with its model's name, and the connection's profile a is
        // preselected at index 0.
        assertEquals(Arrays.asList("Admin (Database Native)", "Reader (Database Native)"), Arrays.asList(combo.getItems()));
        assertEquals(0, combo.getSelectionIndex());
        combo.select(1);
        // A programmatic select sends no event in SWT, so the Selection event is sent by hand for
        // the configurator to record the choice.
        combo.notifyListeners(SWT.Selection, null);
        configurator.saveSettings(ds);
        assertEquals("r", ds.getConnectionConfiguration().getAuthProperty("profile-id"));

        // A second configurator in credentials-only mode is saved without loading: it counts as
        // complete and leaves the stored profile id as it was.
        AuthModelProfileConfigurator credentialsOnly = new AuthModelProfileConfigurator();
        credentialsOnly.setEditIntention(DBPConnectionEditIntention.CREDENTIALS_ONLY);
        credentialsOnly.createControl(shell, null, () -> {});
        credentialsOnly.saveSettings(ds);
        assertTrue(credentialsOnly.isComplete());
        assertEquals("r", ds.getConnectionConfiguration().getAuthProperty("profile-id"));
    }

    @Test
    void managerCreatesRenamesRefusesAndDeletes() throws Exception {
        ProjectMetadata project = new ProjectMetadata("p", dir);
        // Secret storage is on, so credentials go to the project secret controller and not to the
        // properties file; the final checks rely on that split.
        project.setUseSecretStorage(true);
        DBPDataSourceRegistry registry = project.getDataSourceRegistry();
        profile(registry, "a", "Admin");
        profile(registry, "old", "Old");
        connection(registry, "a");

        AuthProfileManagerDialog dialog = new AuthProfileManagerDialog(shell, project, null, null);
        // A non-blocking open returns at once, so the test can drive the dialog from this thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        AuthProfileManagerDialogPage page = field(dialog, "managerPage");
        Shell dialogShell = dialog.getShell();
        // The first tool item adds a profile and the second deletes the selected one, as the steps
        // below exercise.
        ToolItem[] tools = find(dialogShell, org.eclipse.swt.widgets.ToolBar.class).getItems();

        // "Admin" is taken: refused, asked again, then "Ops" is created
        answer("Admin", "OK", null, "OK", "Ops", "OK");
        // Three dialogs open in turn: the name prompt, the refusal message, and the prompt again,
        // and answer handles them in that order.
        tools[0].notifyListeners(SWT.Selection, null);
        assertEquals("Ops", ((Text) field(page, "profileNameText")).getText());
        AuthModelSelector selector = field(page, "modelSelector");
        // The native model's configurator inside the selector holds the username and password
        // fields of the new profile.
        Object nativeConfigurator = field(selector, "configurator");
        ((Text) field(nativeConfigurator, "usernameText")).setText("ops");
        ((Text) field(nativeConfigurator, "passwordText")).setText("secret");
        ((Text) field(page, "profileNameText")).setText("Operators");

        // "Admin" is used by a PostgreSQL connection: the "Token" model is refused, deleting is refused
        org.eclipse.swt.widgets.Table table = field(page, "profilesTable");
        // Row 0 is the profile the connection uses; the selection again needs an explicit
        // Selection event.
        table.select(0);
        table.notifyListeners(SWT.Selection, null);
        Combo models = find(selector, Combo.class);
        models.select(models.indexOf("Token"));
        // Queued before the event that opens the refusal message.
        answer(null, "OK");
        models.notifyListeners(SWT.Selection, null);
        // The refused choice is rolled back to the native model.
        assertEquals(AuthModelDatabaseNative.ID, selector.getSelectedAuthModel().getId());
        answer(null, "OK");
        tools[1].notifyListeners(SWT.Selection, null);
        // Deletion was refused, so all three profiles are still listed.
        assertEquals(3, table.getItemCount());

        // Row 1 is used by no connection, so its deletion goes through once the single dialog is
        // answered with OK.
        table.select(1);
        table.notifyListeners(SWT.Selection, null);
        answer(null, "OK");
        tools[1].notifyListeners(SWT.Selection, null);
        assertEquals(2, table.getItemCount());

        // The registry checks below run after OK, which applies the dialog's changes.
        press(dialog.getShell(), "OK");
        assertNull(registry.getAuthProfile("old"));
        assertNotNull(registry.getAuthProfile("a"));
        DBAAuthProfile ops = registry.getAllAuthProfiles().stream().filter(p -> "Operators".equals(p.getProfileName())).findFirst().orElseThrow();
        assertEquals(AuthModelDatabaseNative.ID, ops.getAuthModelId());
        assertEquals("ops", ops.getUserName());
        DBSSecretController secrets = DBSSecretController.getProjectSecretController(project);
        // The secret key is built from the generated profile id, which the test learns only by
        // looking the profile up by name.
        assertEquals("ops", secrets.getPrivateSecretValue("auth-profiles/" + ops.getProfileId() + "/user"));
        String stored = Files.readString(dir.resolve(".metadata/auth-profiles.properties"));
        // The new name is stored in the properties file, while neither the deleted profile nor the
        // password appears there; the file content doubles as the failure message.
        assertTrue(stored.contains("=Operators") && !stored.contains("=Old") && !stored.contains("secret"), stored);
    }

    @Test
    void projectPreferencePageSavesOnOk() throws Exception {
        // Minimal IProject proxy: only name, location, hash code and identity equality are
        // answered, and every other method returns null.
        IProject iproject = (IProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IProject.class},
            (proxy, method, args) -> switch (method.getName()) {
                case "getName" -> "pref-project";
                case "getLocation" -> IPath.fromFile(dir.toFile());
                case "hashCode" -> 1;
                case "equals" -> proxy == args[0];
                default -> null;
            });
        // The registry belongs to the workspace project for this proxy, the same element the page
        // receives below.
        DBPDataSourceRegistry registry = DBPPlatformDesktop.getInstance().getWorkspace().getProject(iproject).getDataSourceRegistry();
        profile(registry, "a", "Admin");

        PrefPageProjectAuthProfiles page = new PrefPageProjectAuthProfiles();
        page.setElement(iproject);
        PreferenceManager manager = new PreferenceManager();
        // A manager with a single node, so the dialog holds only this page.
        manager.addToRoot(new PreferenceNode(PrefPageProjectAuthProfiles.PAGE_ID, page));
        PreferenceDialog dialog = new PreferenceDialog(shell, manager);
        dialog.setBlockOnOpen(false);
        dialog.open();
        AuthProfileManagerDialogPage managerPage = field(page, "managerPage");
        ((Text) field(managerPage, "profileNameText")).setText("Administrators");
        // The test expects Apply and Close to save the page's changes to both the registry and the
        // metadata file.
        press(dialog.getShell(), "Apply and Close");

        assertEquals("Administrators", registry.getAuthProfile("a").getProfileName());
        assertTrue(Files.readString(dir.resolve(".metadata/auth-profiles.properties")).contains("profile.a.name=Administrators"));
    }
}
