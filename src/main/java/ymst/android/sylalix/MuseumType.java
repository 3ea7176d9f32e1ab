/*
 * Two constants with no data attached; code compares them by identity.
 */
package ymst.android.sylalix;

/**
 * What a museum page shows: the user's own photos, or the photos of one effect.
 */
enum MuseumType {
    TYPE_MY_PHOTOS,
    TYPE_SINGLE_MUSEUM
}
