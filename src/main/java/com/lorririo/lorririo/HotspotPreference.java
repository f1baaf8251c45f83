package com.lorririo.lorririo;

/**
 * The preference that HotspotRunCommand holds; it has no members.
 */
class HotspotPreference {
}
