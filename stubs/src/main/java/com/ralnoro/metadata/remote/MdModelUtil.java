// Stand-in for the SAS Open Metadata (OMR) client model: hands out the LIBNAME statement generator for a user.
package com.ralnoro.metadata.remote;

import com.ralnoro.services.user.UserContextInterface;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Base64;

public final class MdModelUtil {

    private MdModelUtil() {
    }

    public static MdLibGenInterface getInstance(UserContextInterface user, String reposId, boolean encodePasswords,
            boolean genFileNameForXMLLibs) {
        return getInstance(user, reposId, encodePasswords, genFileNameForXMLLibs, false);
    }

    public static MdLibGenInterface getInstance(UserContextInterface user, String reposId, boolean encodePasswords,
            boolean genFileNameForXMLLibs, boolean ignorePreassigned) {
        return new LibGen(encodePasswords, ignorePreassigned);
    }

    private static final class LibGen implements MdLibGenInterface {
        private final boolean m_encodePasswords;
        private final boolean m_ignorePreassigned;

        LibGen(boolean encodePasswords, boolean ignorePreassigned) {
            m_encodePasswords = encodePasswords;
            m_ignorePreassigned = ignorePreassigned;
        }

        public String genLibname(SASLibrary library) throws MdException, RemoteException {
            if (library.getLibref() == null || library.getLibref().length() == 0)
                throw new MdException("The library " + library.getName() + " has no libref.");
            if (library.getIsPreassigned() == 1 && !m_ignorePreassigned)
                return "";
            StringBuilder sb = new StringBuilder("LIBNAME ").append(library.getLibref()).append(' ')
                    .append(library.getEngine() == null ? "BASE" : library.getEngine());
            if (library.getIsDBMSLibname() == 1) {
                String options = genConnectionOptions(library);
                if (options.length() > 0)
                    sb.append(' ').append(options);
                for (int i = 0; i < library.getUsingPackages().size(); i++) {
                    Object p = library.getUsingPackages().get(i);
                    if (p instanceof RelationalSchema && !(p instanceof SASLibrary)) {
                        sb.append(" SCHEMA=").append(quote(((RelationalSchema) p).getName()));
                        break;
                    }
                }
            } else if (library.getPath() != null) {
                sb.append(' ').append(quote(library.getPath()));
            }
            return sb.append(';').toString();
        }

        public String genConnectionOptions(SASLibrary library) throws MdException, RemoteException {
            SASClientConnection connection = library.getLibraryConnection();
            if (connection == null)
                return "";
            StringBuilder sb = new StringBuilder();
            AssociationList props = connection.getProperties(false);
            for (int i = 0; i < props.size(); i++) {
                Property p = (Property) props.get(i);
                String value = p.getDefaultValue();
                if (m_encodePasswords && p.getPropertyName().toUpperCase().startsWith("PASSWORD"))
                    value = "{sas001}" + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
                if (sb.length() > 0)
                    sb.append(' ');
                sb.append(p.getPropertyName()).append('=').append(quote(value));
            }
            return sb.toString();
        }

        /** The value as SAS reads it: plain names and numbers as they are, other text in double quotes. */
        private static String quote(String value) {
            if (value.matches("[A-Za-z0-9_.]+"))
                return value;
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
    }
}
