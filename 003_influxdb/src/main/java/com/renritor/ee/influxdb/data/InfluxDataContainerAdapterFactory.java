/*
 * Adapts data containers to the time-series data provider interface, so a time-series view can ask
 * a data container for a TSDataProvider that reads Influx query results.
 */
package com.renritor.ee.influxdb.data;

import com.renritor.ee.model.timeseries.TSDataProvider;

import org.eclipse.core.runtime.IAdapterFactory;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;

public class InfluxDataContainerAdapterFactory implements IAdapterFactory {

    private static final Class<?>[] CLASSES = new Class[] {TSDataProvider.class};


    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
    {
        // Any other requested type, or an object that is not a data container, gets null, which
        // the adapter framework reads as not adaptable.
        if (adapterType == TSDataProvider.class) {
            if (adaptableObject instanceof DBSDataContainer) {
                // A new provider is made for each request, so each caller gets its own state from
                // initData.
                return adapterType.cast(new InfluxTimeSeriesDataProvider((DBSDataContainer) adaptableObject));
            }
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return CLASSES;
    }

}
