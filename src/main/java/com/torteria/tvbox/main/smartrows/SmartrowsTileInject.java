package com.torteria.tvbox.main.smartrows;

import com.torteria.tvbox.core.smartrows.CoreSmartrowsTileInject;
import com.torteria.tvbox.models.GroupDataModel;

/**
 * Tile layout of this app: poster and landscape tiles carry the info box under the image; banners,
 * in-player tiles and plain rows do not.
 */
public class SmartrowsTileInject extends CoreSmartrowsTileInject {

	@Override
	public final boolean supportsTemplate(GroupDataModel.TemplateType templateType) {
		// Only these four sizes return true. Every other template, including any added to the enum
		// later, falls to false.
		switch (templateType) {
			case MEDIUM_2_3:
			case MEDIUM_16_9:
			case BIG_16_9:
			case BIG_2_3:
				return true;
			default:
				return false;
		}
	}
}
