package com.lorririo.lorririo;

/**
 * The preference that HotspotExecCommand, HotspotRunCommand and HotspotStatusCommand hold; no
 * given line uses a member of it.
 */
class HotspotPreference {
}
