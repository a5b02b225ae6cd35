/*
 * Handles inet columns as InetAddress values, parsing any other non-null input from its string
 * form.
 */
package com.renritor.ent.cassandra.data.handlers;

import com.renritor.ent.cassandra.exec.CasPreparedStatement;
import com.renritor.ent.cassandra.exec.CasSession;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasInetValueHandler extends CasBaseValueHandler {

    public static final CasInetValueHandler INSTANCE = new CasInetValueHandler();

    @NotNull
    @Override
    public Class<InetAddress> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return InetAddress.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException
    {
        if (object == null) {
            // Null and empty text both read as null, so they bind as null through the base class.
            return null;
        } else if (object instanceof InetAddress) {
            return object;
        }
        String str = object.toString();
        if (str.isEmpty()) {
            return null;
        }
        try {
            while (str.startsWith("/")) {
                str = str.substring(1);
            }
            // For a host name rather than a literal address, getByName may perform a DNS lookup.
            return InetAddress.getByName(str);
        } catch (UnknownHostException e) {
            throw new DBCException("Can't construct InetAddress", e);
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // The value must already be an InetAddress. Strings are not parsed here, and one would
        // fail the cast inside the base class's wrapper.
        statement.getBoundStatement().setInet(paramIndex, (InetAddress) value);
    }

}
