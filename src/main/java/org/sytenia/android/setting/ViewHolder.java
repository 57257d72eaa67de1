package org.sytenia.android.setting;

import android.view.View;

final class ViewHolder {
    View imageView;
}
