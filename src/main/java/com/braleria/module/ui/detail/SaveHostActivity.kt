package com.braleria.module.ui.detail

/**
 * A screen that saves documents into folders: FolderPickerDialog lists and creates folders only
 * for such a host.
 */
interface SaveHostActivity
