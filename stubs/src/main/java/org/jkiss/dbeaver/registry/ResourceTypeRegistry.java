/* Stand-in for the host platform's registry of resource handlers: reads the handlers that bundles
 * register at the extension point org.jkiss.dbeaver.resourceHandler (handler class, default root folder). */
package org.jkiss.dbeaver.registry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPResourceHandler;

public class ResourceTypeRegistry {
    private static final Log log = Log.getLog(ResourceTypeRegistry.class);
    private static ResourceTypeRegistry instance;

    private final List<Descriptor> descriptors = new ArrayList<>();

    public static synchronized ResourceTypeRegistry getInstance() {
        if (instance == null) {
            instance = new ResourceTypeRegistry(RegistryFactory.getRegistry());
        }
        return instance;
    }

    private ResourceTypeRegistry(IExtensionRegistry registry) {
        if (registry == null) {
            return;
        }
        for (IConfigurationElement element : registry.getConfigurationElementsFor("org.jkiss.dbeaver.resourceHandler")) {
            try {
                descriptors.add(new Descriptor((DBPResourceHandler) element.createExecutableExtension("class"), element.getAttribute("root")));
            } catch (CoreException e) {
                log.error("Cannot create resource handler", e);
            }
        }
    }

    public List<Descriptor> getDescriptors() {
        return descriptors;
    }

    public Descriptor getDescriptor(Class<? extends DBPResourceHandler> handlerType) {
        for (Descriptor descriptor : descriptors) {
            if (handlerType.isInstance(descriptor.handler)) {
                return descriptor;
            }
        }
        return null;
    }

    public static class Descriptor {
        private final DBPResourceHandler handler;
        private final String defaultRoot;

        Descriptor(DBPResourceHandler handler, String defaultRoot) {
            this.handler = handler;
            this.defaultRoot = defaultRoot;
        }

        public DBPResourceHandler getHandler() {
            return handler;
        }

        public String getDefaultRoot() {
            return defaultRoot;
        }
    }
}
