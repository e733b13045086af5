package ru.gallarex.discount;

// Marks the app's root package; PermissionUtils reads its package name.
public final class MainActivity {
}
