/*
 * Checks that Permission constants print as their manifest permission names, and that fromString
 * maps each name back to the very same constant, using assertSame.
 */
package com.fenrovio.common.utils.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PermissionTest {

    @Test
    public void mapsManifestNamesBothWays() {
        assertEquals("android.permission.ACCESS_COARSE_LOCATION", Permission.ACCESS_COARSE_LOCATION.toString());
        assertEquals("android.permission.CAMERA", Permission.CAMERA.toString());
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", Permission.WRITE_EXTERNAL_STORAGE.toString());
        for (Permission permission : Permission.values()) {
            assertSame(permission, Permission.fromString(permission.toString()));
        }
    }

    @Test
    public void unknownManifestNameHasNoConstant() {
        // Only a full manifest name that has a constant matches; an unlisted permission or a bare
        // constant name gives null.
        assertNull(Permission.fromString("android.permission.READ_CONTACTS"));
        assertNull(Permission.fromString("CAMERA"));
    }
}
