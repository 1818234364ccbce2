package com.brilatra.naturalmetronome;

/**
 * Event representing sounds being purchased.
 */

class PurchasedSoundsEvent {
}
