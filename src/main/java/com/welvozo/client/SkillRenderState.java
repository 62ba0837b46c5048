/*
 * Carries geometry recorded during extraction through to the submit step.
 */
package com.welvozo.client;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** 技能实体的渲染状态：保存提取阶段捕获的几何。 */
public final class SkillRenderState extends EntityRenderState {
	GeometryCapture geometry;
}
