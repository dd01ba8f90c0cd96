package zalneza.mixins;

import zalneza.donut.DonutMoneyAutomation;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Gives the money automation a turn at the end of every client tick. */
@Mixin(class_310.class)
public class MixinMinecraft {
	@Inject(method = "method_1574", at = @At("TAIL"))
	private void tickMoneyAutomation(CallbackInfo callbackInfo) {
		DonutMoneyAutomation.instance().tick();
	}
}
