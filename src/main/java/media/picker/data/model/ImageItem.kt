package media.picker.data.model

/** An image of the album grid and whether it is picked. */
class ImageItem(val path: String) {
    var isSelected = false
}
