package it.altedor.dog.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import it.altedor.dog.HostTest;

/** J16: a volley firing near the player shakes the camera for a few ticks after its telegraph, then the view settles. */
class LaserCameraShakeTest extends HostTest {
    @Test
    void aVolleyFiringNearbyShakesTheCameraBriefly() {
        type("/dog volley dog:ring_rain");
        int shaken = 0;
        for (int tick = 0; tick < 60; tick++) {
            printed();
            type("frame 1");
            if (!printed().contains("viewport: yaw=0.00 pitch=0.00 roll=0.00")) shaken++;
        }
        assertTrue(shaken > 0 && shaken <= 6, "frames shaken: " + shaken);
    }
}
