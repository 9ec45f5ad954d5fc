package com.quarilix.security.java;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The permissions that signed code declares at its location, read from the
 * META-INF/permissions.xml entry of its jar (permission elements holding class-name, name and
 * actions). SignedCodePolicy grants them only to code of a trusted signer.
 */
final class SignedCodePermissions {

    private static final String PERMISSIONS_ENTRY = "META-INF/permissions.xml";

    private final List permissions;

    private SignedCodePermissions(List permissions) {
        this.permissions = permissions;
    }

    /**
     * Returns the permissions declared by the jar at the location, or null when the location is
     * not a readable jar holding a permissions entry.
     */
    static SignedCodePermissions forLocation(URL location) {
        if (location == null || !"file".equals(location.getProtocol())) {
            return null;
        }
        try {
            JarFile jar = new JarFile(new java.io.File(location.toURI()));
            try {
                ZipEntry entry = jar.getEntry(PERMISSIONS_ENTRY);
                if (entry == null) {
                    return null;
                }
                InputStream in = jar.getInputStream(entry);
                try {
                    return new SignedCodePermissions(readPermissions(in));
                } finally {
                    in.close();
                }
            } finally {
                jar.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static List readPermissions(InputStream in) throws Exception {
        List result = new ArrayList();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getElementsByTagName("permission");
        for (int i = 0; i < nodes.getLength(); ++i) {
            Element el = (Element) nodes.item(i);
            Class permissionClass = Class.forName(text(el, "class-name"));
            String name = text(el, "name");
            String actions = text(el, "actions");
            Permission permission;
            if (actions != null) {
                Constructor constructor = permissionClass.getConstructor(String.class, String.class);
                permission = (Permission) constructor.newInstance(name, actions);
            } else if (name != null) {
                permission = (Permission) permissionClass.getConstructor(String.class).newInstance(name);
            } else {
                permission = (Permission) permissionClass.getConstructor().newInstance();
            }
            result.add(permission);
        }
        return result;
    }

    private static String text(Element el, String tag) {
        NodeList nodes = el.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /**
     * Returns the declared permissions as a read-only collection.
     */
    PermissionCollection getPermissions(CodeSource codeSource) {
        return new UnmodifiablePermissionCollection(permissions);
    }
}
