/*
 * Tests of the enterprise application class and its workbench window advisor that run without
 * starting a workbench. The first test checks that the application hands out one in-memory secure
 * storage that keeps and then forgets a value. The second builds the window advisor on a
 * configurer that does nothing. It expects that the advisor does not run the workbench
 * initializers, the case the test names as having no licence.
 */
package com.renritor.ent.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;

import com.renritor.ee.runtime.core.EnterpriseSecureStorage;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.jkiss.dbeaver.model.app.DBASecureStorage;
import org.junit.jupiter.api.Test;

/** The start itself (window, menu, licence check, exit code) is tried in the runtime module's StartTest. */
class ApplicationTest {

    @Test
    void secureStorageIsOneEnterpriseStorageThatKeepsWhatIsStored() {
        DBeaverEnterpriseApplication app = new DBeaverEnterpriseApplication();
        DBASecureStorage storage = app.getSecureStorage();
        assertInstanceOf(EnterpriseSecureStorage.class, storage);
        // assertSame shows that each call returns the same instance, so a value set through this
        // reference is seen by every later getSecureStorage call.
        assertSame(storage, app.getSecureStorage());

        storage.setSecureValue("connection/password", "secret");
        assertEquals("secret", app.getSecureStorage().getSecureValue("connection/password"));
        // A null value removes the key rather than storing null, so the read below finds nothing.
        storage.setSecureValue("connection/password", null);
        assertNull(app.getSecureStorage().getSecureValue("connection/password"));
    }

    @Test
    void workbenchInitializersAreSkippedWithoutLicence() {
        // The dynamic proxy answers every configurer call with null, so the advisor can be built
        // with no running workbench; a configurer method with a primitive return type would throw
        // on unboxing that null.
        IWorkbenchWindowConfigurer configurer = (IWorkbenchWindowConfigurer) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IWorkbenchWindowConfigurer.class}, (proxy, method, args) -> null);
        assertFalse(new EnterpriseWorkbenchWindowAdvisor(configurer).isRunWorkbenchInitializers());
    }
}
