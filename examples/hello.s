; hello.s: prints a string one character at a time, then exits
	AREA hello, CODE, READONLY
	ENTRY
start	adr r1, msg
loop	ldrb r0, [r1]
	cmp r0, #0
	beq done
	swi #0xf00002
	add r1, r1, #1
	b loop
done	swi #0x900001

	AREA message, DATA, READWRITE
msg	dcb "Hello, world!\n", 0
	END
