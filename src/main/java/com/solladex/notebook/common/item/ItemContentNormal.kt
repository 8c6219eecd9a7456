package com.solladex.notebook.common.item

/**
 * Save content of item in type normal
 *
 */
class ItemContentNormal
